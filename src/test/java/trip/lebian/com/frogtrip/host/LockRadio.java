/*
 * Plays a Bluetooth LE radio for Robolectric and lets the app reach the lock through it. The
 * constructor turns Bluetooth LE on and makes one named remote device for the lock. serve() must
 * be called after the app starts a scan or a connection, since nothing is pushed on its own. Each
 * new scan callback is sent that device once. Each new open connection to it gets the lock's
 * services and a wrapper around the app's callback, which passes each written packet to the lock
 * and returns any answer as a notification.
 */
package trip.lebian.com.frogtrip.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import stubdevice.BleLockStandIn;

/**
 * The phone's Bluetooth LE radio with a car's lock in range, as the host plays it under
 * Robolectric: Bluetooth LE is there and on; a scan finds the lock, named as the car's lock is
 * named (13800000000); a connection to it offers the lock's services (write characteristic ffe9
 * in service ffe5, notify characteristic ffe4 in service ffe0), and each packet the app writes
 * goes to the lock (stubdevice.BleLockStandIn), whose answer comes back as a notification.
 */
public class LockRadio {

    private static final String LOCK_NAME = "13800000000";

    private final BleLockStandIn lock = new BleLockStandIn();
    private final BluetoothDevice lockDevice;
    /**
     * Scan callbacks already sent the lock. Each serve() trims this to the callbacks still
     * registered, so a scan that is stopped and started again is answered anew.
     */
    private final Set<BluetoothAdapter.LeScanCallback> scansAnswered = new HashSet<>();
    /**
     * Connections already given services and the wrapper. This set is never trimmed, so each
     * connection object is set up only once, even after it closes.
     */
    private final Set<BluetoothGatt> connected = new HashSet<>();

    LockRadio() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        lockDevice = adapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lockDevice).setName(LOCK_NAME);
    }

    public BleLockStandIn lock() {
        return lock;
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Answers the scans and connections the app has started since; true if there were any. */
    boolean serve() {
        boolean served = false;
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
        // Drops callbacks the app has stopped, so the set does not grow and a later restart counts
        // as new.
        scansAnswered.retainAll(scans);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            if (scansAnswered.add(scan)) {
                // Reports the lock at a signal of -50 with an empty scan record, so the app can
                // only pick it by name.
                scan.onLeScan(lockDevice, -50, new byte[0]);
                served = true;
            }
        }
        // Loops over a copy, because connect() calls into the app, which may change the device's
        // list of connections.
        for (BluetoothGatt gatt : new ArrayList<>(shadowOf(lockDevice).getBluetoothGatts())) {
            if (!shadowOf(gatt).isClosed() && connected.add(gatt)) {
                connect(gatt);
                served = true;
            }
        }
        return served;
    }

    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService writeService = new BluetoothGattService(uuid("ffe5"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeService.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService notifyService = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ffe4"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notifyService.addCharacteristic(notify);
        shadow.addDiscoverableService(writeService);
        shadow.addDiscoverableService(notifyService);
        // Lets the app turn on notifications for ffe4, the characteristic that carries the lock's
        // answers.
        shadow.allowCharacteristicNotification(notify);

        // Keeps the app's own callback before it is replaced, so the wrapper can pass every event
        // on to it.
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                // Passes the packet the app wrote to the lock. A null answer means the lock does
                // not reply, and no notification is sent.
                byte[] answer = lock.receive(characteristic.getValue());
                if (answer != null) {
                    app.onCharacteristicChanged(g, notify, answer);
                }
            }
        });
        // Comes last, once the services and the wrapper are in place, so the app can discover
        // services as soon as it sees the connection.
        shadow.notifyConnection(lockDevice.getAddress());
    }

    private static UUID uuid(String shortId) {
        // Expands a short id onto the Bluetooth base UUID, for example "ffe9" becomes
        // 0000ffe9-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
