/*
 * Three public String fields, read and written directly with no accessors.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

public class PushMessage implements Serializable {
    public String messageType = null;
    public String messageUrl = null;
    public String messageContent = null;
}
