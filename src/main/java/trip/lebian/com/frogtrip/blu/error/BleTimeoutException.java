/*
 * A BleException preset to the TIMEOUT type with a fixed timeout description.
 */
package trip.lebian.com.frogtrip.blu.error;

import trip.lebian.com.frogtrip.blu.constant.ErrorType;

public class BleTimeoutException extends BleException {

    public BleTimeoutException() {
        super(ErrorType.TIMEOUT, "Timeout Exception Occurred! ");
    }

}
