/*
 * Either runs the callback at once or starts the system request. This class never runs the
 * callback later, so the outcome arrives in the activity's permission-result callback under the
 * same requestCode.
 */
package trip.lebian.com.frogtrip.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 单个运行时权限：已授予时直接执行，否则（需要时先提示原因）向系统申请。
 */
public class PermissionUtils {

    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode, Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        // True only when the user has denied the permission before and can still be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ToastUtils.show(activity, rationale);
        }
        // The request is made whether or not the toast was shown.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
