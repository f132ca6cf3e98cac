/*
 * Wraps one List of MsgTypeItem; the getter returns the stored list itself, not a copy.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class MsgTypeInfo {
    private List<MsgTypeItem> messageType;

    public List<MsgTypeItem> getMessageType() {
        return messageType;
    }

    public void setMessageType(List<MsgTypeItem> messageType) {
        this.messageType = messageType;
    }
}
