/*
 * Thin wrappers over android.util.Log at info and debug level. Every method logs under the fixed
 * tag Blu except debug(tag, msg), and logTag puts the given tag in front of the message.
 */
package trip.lebian.com.frogtrip.blu.util;

import android.util.Log;

/**
 * 蓝牙模块日志
 */
public class BluLog {

    private static final String TAG = "Blu";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logTag(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
