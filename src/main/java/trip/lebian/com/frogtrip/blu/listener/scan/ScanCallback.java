/*
 * Adapts the platform LE scan callback to the app's device wrapper and adds the timeout hook that
 * BleManager's scan timer calls.
 */
package trip.lebian.com.frogtrip.blu.listener.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import trip.lebian.com.frogtrip.blu.model.BluetoothLeDevice;

/**
 * BLE 扫描回调
 */
public abstract class ScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // RSSI and scan record are dropped; only the wrapped device is passed on.
        onDeviceFound(new BluetoothLeDevice(device));
    }

    public abstract void onScanTimeout();

    public abstract void onDeviceFound(BluetoothLeDevice bleDevice);
}
