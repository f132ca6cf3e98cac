/*
 * Reports a failed GATT connection as a CONNECT_ERR BleException that also keeps the BluetoothGatt
 * involved and the integer status given for the attempt. Both values can be replaced later through
 * chaining setters. toString puts them before the base class text.
 */
package trip.lebian.com.frogtrip.blu.error;

import android.bluetooth.BluetoothGatt;

import trip.lebian.com.frogtrip.blu.constant.ErrorType;

public class GattConnectException extends BleException {

    /**
     * Raw integer status as passed in; it is stored as is and not mapped to an ErrorType.
     */
    private int gattStatus;
    private BluetoothGatt gatt;

    public GattConnectException(BluetoothGatt gatt, int gattStatus) {
        super(ErrorType.CONNECT_ERR, "Connect Exception Occurred! ");
        this.gatt = gatt;
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }

    public GattConnectException setGattStatus(int gattStatus) {
        this.gattStatus = gattStatus;
        return this;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public GattConnectException setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
        return this;
    }

    @Override
    public String toString() {
        return "ConnectException{" +
                "gattStatus=" + gattStatus +
                ", bluetoothGatt=" + gatt +
                "} " + super.toString();
    }
}
