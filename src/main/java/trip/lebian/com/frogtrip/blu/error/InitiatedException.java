/*
 * A BleException preset to the INITIATED_ERR type with a fixed description text.
 */
package trip.lebian.com.frogtrip.blu.error;

import trip.lebian.com.frogtrip.blu.constant.ErrorType;

public class InitiatedException extends BleException {

    public InitiatedException() {
        super(ErrorType.INITIATED_ERR, "Initiated Exception Occurred! ");
    }
}
