/*
 * Checks and toggles the device's Bluetooth. BLE support comes from the package manager's feature
 * flags and the enabled state from the adapter obtained through BluetoothManager. Enabling goes
 * through the system request dialog, while disabling calls the adapter directly.
 */
package trip.lebian.com.frogtrip.blu.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙开关与能力检查
 */
public class BluetoothUtil {

    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        // Reports false when the device has no adapter, so callers need no null check.
        return adapter != null && adapter.isEnabled();
    }

    //请求用户打开蓝牙，结果回到 onActivityResult
    public static void enableBluetooth(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void disableBluetooth(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter != null) {
            // Turns Bluetooth off without asking the user, and does nothing when there is no
            // adapter.
            adapter.disable();
        }
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system service or its adapter is unavailable; both callers above handle
        // that case.
        return manager == null ? null : manager.getAdapter();
    }
}
