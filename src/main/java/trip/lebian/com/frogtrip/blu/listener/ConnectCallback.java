/*
 * Receives connection results from BleManager on the main thread; a drop before service discovery
 * arrives as onConnectFailure.
 */
package trip.lebian.com.frogtrip.blu.listener;

import android.bluetooth.BluetoothGatt;

import trip.lebian.com.frogtrip.blu.error.BleException;

/**
 * 连接回调（服务发现完成才算连接成功）
 */
public interface ConnectCallback {

    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onConnectFailure(BleException exception);

    void onDisconnect();
}
