/*
 * Reports a failed GATT operation as a GATT_ERR BleException carrying the raw integer status of
 * that operation. toString prints the status and then the base class text.
 */
package trip.lebian.com.frogtrip.blu.error;

import trip.lebian.com.frogtrip.blu.constant.ErrorType;

public class GattException extends BleException {

    private int gattStatus;

    public GattException(int gattStatus) {
        super(ErrorType.GATT_ERR, "Gatt Exception Occurred! ");
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }

    public GattException setGattStatus(int gattStatus) {
        this.gattStatus = gattStatus;
        return this;
    }

    @Override
    public String toString() {
        return "GattException{" +
                "gattStatus=" + gattStatus + "}"
                + super.toString();
    }

}
