/*
 * Holds at most one GATT connection and runs scanning, connecting, notification setup and
 * single-packet writes through it. Scan start, scan stop and a timeout runnable move the shared
 * state; connect opens the link, and gattCallback discovers services and reaches CONNECT_SUCCESS
 * only once discovery succeeds. Notifications are routed by characteristic UUID to the callbacks
 * registered in enableNotify, and write results go to the single pending write callback. Results
 * are posted to a main-thread handler, with each callback captured before posting.
 */
package trip.lebian.com.frogtrip.blu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.blu.constant.ConnectState;
import trip.lebian.com.frogtrip.blu.core.listener.NotifyCallback;
import trip.lebian.com.frogtrip.blu.error.GattConnectException;
import trip.lebian.com.frogtrip.blu.error.GattException;
import trip.lebian.com.frogtrip.blu.error.OtherException;
import trip.lebian.com.frogtrip.blu.listener.ConnectCallback;
import trip.lebian.com.frogtrip.blu.listener.scan.ScanCallback;
import trip.lebian.com.frogtrip.blu.model.BluetoothLeDevice;
import trip.lebian.com.frogtrip.blu.util.BluLog;

/**
 * 蓝牙管理：扫描、连接、打开通知、写数据。回调都回到主线程。
 */
public class BleManager {

    //通知开关描述符 (Client Characteristic Configuration)
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile BleManager instance;

    /**
     * GATT and timeout results are posted through this handler, so listener methods run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized because enableNotify writes it on the caller's thread while GATT callbacks read
     * it on another. It holds one callback per characteristic UUID, and a later registration
     * replaces the earlier one.
     */
    private final Map<UUID, trip.lebian.com.frogtrip.blu.listener.notify.NotifyCallback> notifyCallbacks =
            Collections.synchronizedMap(new HashMap<UUID, trip.lebian.com.frogtrip.blu.listener.notify.NotifyCallback>());

    private ConnectState state = ConnectState.DISCONNECT;
    private BluetoothGatt bluetoothGatt;
    private ConnectCallback connectCallback;
    /**
     * A single slot: a write issued before the previous one's onCharacteristicWrite takes over the
     * slot, so the next packet should be sent from the previous result.
     */
    private NotifyCallback writeCallback;
    private ScanCallback scanCallback;
    private int scanTimeout;    //毫秒，0 表示不限时

    private BleManager() {
    }

    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return MyApplication.getInstance();
    }

    /**
     * Looked up from the application context on every call; no adapter is cached.
     */
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    public BleManager setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public void startScan(ScanCallback callback) {
        // Removing any pending timeout first stops an earlier scan's timer from ending this new
        // scan early.
        handler.removeCallbacks(scanTimeoutTask);
        scanCallback = callback;
        // Scanning while connecting or connected leaves the connection state alone, so isConnected
        // keeps reporting true.
        if (state != ConnectState.CONNECT_SUCCESS && state != ConnectState.CONNECT_PROCESS) {
            state = ConnectState.SCAN_PROCESS;
        }
        if (scanTimeout > 0) {
            // Example: setScanTimeout(10000) makes scanTimeoutTask stop this scan after 10 s; with
            // the default of 0 no timer is posted.
            handler.postDelayed(scanTimeoutTask, scanTimeout);
        }
        getAdapter().startLeScan(callback);
    }

    public void stopScan(ScanCallback callback) {
        handler.removeCallbacks(scanTimeoutTask);
        getAdapter().stopLeScan(callback);
        scanCallback = null;
        // Becomes SCAN_SUCCESS only from SCAN_PROCESS, so a stop during a connection keeps the
        // connection state.
        if (state == ConnectState.SCAN_PROCESS) {
            state = ConnectState.SCAN_SUCCESS;
        }
    }

    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // It runs on the main thread, and a stopScan that ran first has already nulled
            // scanCallback, so the timeout then does nothing.
            ScanCallback callback = scanCallback;
            if (callback != null) {
                getAdapter().stopLeScan(callback);
                scanCallback = null;
                if (state == ConnectState.SCAN_PROCESS) {
                    state = ConnectState.SCAN_TIMEOUT;
                }
                callback.onScanTimeout();
            }
        }
    };

    public void connect(BluetoothLeDevice device, boolean autoConnect, ConnectCallback callback) {
        if (bluetoothGatt != null) {
            // Closing the old client first means only one GATT client is held at a time.
            bluetoothGatt.close();
        }
        connectCallback = callback;
        state = ConnectState.CONNECT_PROCESS;
        // The outcome arrives later through gattCallback, not from this call.
        bluetoothGatt = device.getDevice().connectGatt(getContext(), autoConnect, gattCallback);
    }

    public boolean isConnected() {
        return state == ConnectState.CONNECT_SUCCESS;
    }

    public void disconnect() {
        // Setting DISCONNECT first makes the coming STATE_DISCONNECTED event report onDisconnect
        // rather than a connect failure, even mid-connect; bluetoothGatt is cleared only by that
        // event.
        state = ConnectState.DISCONNECT;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * 清除系统缓存的服务表（隐藏接口 BluetoothGatt.refresh）
     */
    public void refresh() {
        if (bluetoothGatt == null) {
            return;
        }
        try {
            // Looked up by reflection; any failure, including a missing method, is only logged.
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            refresh.invoke(bluetoothGatt);
        } catch (Exception e) {
            BluLog.log("refresh failed: " + e);
        }
    }

    /**
     * 打开特征值通知（或指示），通知数据交给 callback
     */
    public void enableNotify(BluetoothGattCharacteristic characteristic,
                             trip.lebian.com.frogtrip.blu.listener.notify.NotifyCallback callback, boolean isIndication) {
        if (bluetoothGatt == null) {
            callback.onFailure(new OtherException("gatt is null"));
            return;
        }
        // Registered before enabling, so a notification that arrives right after the descriptor
        // write is not dropped.
        notifyCallbacks.put(characteristic.getUuid(), callback);
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new GattException(BluetoothGatt.GATT_FAILURE));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // When the characteristic has no configuration descriptor, notification is enabled only
        // locally and no failure is reported.
        if (descriptor != null) {
            descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // writeDescriptor only starts the write; a failure of the write itself arrives later
            // in onDescriptorWrite.
            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                callback.onFailure(new GattException(BluetoothGatt.GATT_FAILURE));
            }
        }
    }

    /**
     * 写一包数据（不超过 20 字节），结果回调 callback
     */
    public void write(BluetoothGattCharacteristic characteristic, byte[] data, NotifyCallback callback) {
        if (bluetoothGatt == null) {
            callback.onFailure(new OtherException("gatt is null"));
            return;
        }
        // Keeps the prior callback so that a write which fails to start gives the slot back,
        // unless another write has taken the slot in between.
        final NotifyCallback previous = writeCallback;
        writeCallback = callback;
        characteristic.setValue(data);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            if (writeCallback == callback) {
                writeCallback = previous;
            }
            callback.onFailure(new GattException(BluetoothGatt.GATT_FAILURE));
        }
    }

    private void connectFailure(final BluetoothGatt gatt, final int status) {
        state = ConnectState.CONNECT_FAILURE;
        // Captured now, so a later connect that replaces connectCallback does not redirect this
        // report.
        final ConnectCallback callback = connectCallback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConnectFailure(new GattConnectException(gatt, status));
                }
            }
        });
    }

    private void deliverNotify(BluetoothGattCharacteristic characteristic, byte[] value) {
        final trip.lebian.com.frogtrip.blu.listener.notify.NotifyCallback callback =
                notifyCallbacks.get(characteristic.getUuid());
        if (callback == null || value == null) {
            return;
        }
        // Copied because the posted runnable reads the bytes later, after this callback has
        // returned.
        final byte[] data = value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotify(data);
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluLog.log("connection state:" + newState + " status:" + status);
            // STATE_CONNECTED is only the link; success waits for service discovery, and if
            // discovery cannot start, failure is reported and the link is dropped.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    connectFailure(gatt, status);
                    gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                // Cleared only when it is still the current client, so a closed client from a
                // replaced connection does not clear the new one.
                if (gatt == bluetoothGatt) {
                    bluetoothGatt = null;
                }
                // Trace: a drop during CONNECT_PROCESS reports onConnectFailure. After a failed
                // discovery the state is already CONNECT_FAILURE, so the disconnect that follows
                // also reports onDisconnect.
                if (state == ConnectState.CONNECT_PROCESS) {
                    connectFailure(gatt, status);
                } else {
                    state = ConnectState.DISCONNECT;
                    final ConnectCallback callback = connectCallback;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDisconnect();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                state = ConnectState.CONNECT_SUCCESS;
                final ConnectCallback callback = connectCallback;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConnectSuccess(gatt, status);
                        }
                    }
                });
            } else {
                connectFailure(gatt, status);
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final NotifyCallback callback = writeCallback;
            // Emptying the slot before posting lets the next write register its callback right
            // away.
            writeCallback = null;
            if (callback == null) {
                return;
            }
            // A snapshot of the characteristic's value at callback time; null becomes an empty
            // array.
            final byte[] data = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(new GattException(status));
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            // Success is silent because the notify callback has no success method.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            final trip.lebian.com.frogtrip.blu.listener.notify.NotifyCallback callback =
                    notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new GattException(status));
                    }
                });
            }
        }

        //Android 13 以下
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            deliverNotify(characteristic, characteristic.getValue());
        }

        //Android 13 起
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            deliverNotify(characteristic, value);
        }
    };
}
