/*
 * Reads this app's version name from the package manager.
 */
package trip.lebian.com.frogtrip.util;

import android.content.Context;

/**
 * 应用版本
 */
public class VersionUtil {

    //版本名，取不到时返回 ""
    public static String getVersionName(Context context) {
        // Any exception, including a missing package, is turned into "".
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
