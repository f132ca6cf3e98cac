/*
 * Shows Snackbar messages from either a string resource or plain text. The View overloads attach
 * to the given view, have no action and come in short and long forms. The Activity overloads
 * attach to the window's decor view, always use the long duration and add an action button whose
 * click listener the caller supplies.
 */
package trip.lebian.com.frogtrip.util;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Desc:显示Snackbar工具类
 */
public class SnackbarUtil {

    public static void showSnackbar(View view, @StringRes int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackbarText(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showLongSnackbar(View view, @StringRes int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
    }

    public static void showLongSnackbarText(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static void showRetrySnackbarText(Activity activity, String text, View.OnClickListener clickListener) {
        // The decor view lets a caller with only an Activity show the bar. Here and in
        // showRetrySnackbar the action label is fixed to "Retry".
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG)
                .setAction("Retry", clickListener).show();
    }

    public static void showRetrySnackbar(Activity activity, @StringRes int resId, View.OnClickListener clickListener) {
        Snackbar.make(activity.getWindow().getDecorView(), resId, Snackbar.LENGTH_LONG)
                .setAction("Retry", clickListener).show();
    }

    public static void showActionSnackbarText(Activity activity, String text, String action, View.OnClickListener clickListener) {
        Snackbar.make(activity.getWindow().getDecorView(), text, Snackbar.LENGTH_LONG)
                .setAction(action, clickListener).show();
    }

    public static void showActionSnackbar(Activity activity, @StringRes int textId, String action, View.OnClickListener clickListener) {
        Snackbar.make(activity.getWindow().getDecorView(), textId, Snackbar.LENGTH_LONG)
                .setAction(action, clickListener).show();
    }
}
