/*
 * A BleException of type OTHER_ERR whose description is supplied by the caller.
 */
package trip.lebian.com.frogtrip.blu.error;

import trip.lebian.com.frogtrip.blu.constant.ErrorType;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(ErrorType.OTHER_ERR, description);
    }

}
