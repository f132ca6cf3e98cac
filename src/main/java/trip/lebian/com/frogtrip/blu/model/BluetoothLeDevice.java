/*
 * Wraps a scanned BluetoothDevice so it can be passed around and connected to through
 * BleManager.connect.
 */
package trip.lebian.com.frogtrip.blu.model;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的 BLE 设备
 */
public class BluetoothLeDevice {

    private final BluetoothDevice device;

    public BluetoothLeDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        // May return null when the system has no name for the device.
        return device.getName();
    }
}
