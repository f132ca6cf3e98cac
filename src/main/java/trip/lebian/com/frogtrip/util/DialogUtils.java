/*
 * Keeps the current loading dialog and confirm dialog in static fields so that a later call can
 * close them. Each show method first dismisses the previous dialog of its kind before storing the
 * new one. The plain message dialog is not tracked and closes itself through its button.
 */
package trip.lebian.com.frogtrip.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 加载框、提示框和“去设置”确认框。各同时只显示一个，由对应的 dismiss 方法关闭。
 */
public class DialogUtils {

    /**
     * These fields hold references to the shown dialogs, and through them their contexts, until
     * they are dismissed; null means no dialog is tracked.
     */
    private static Dialog loadingDialog;
    private static Dialog confirmDialog;

    public static void showLoading(Context context, boolean cancelable) {
        dismissLoading();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        dialog.show();
        loadingDialog = dialog;
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // dismiss can throw if the dialog's window is already gone; the error is swallowed so
            // that the cleanup still finishes.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                //页面已关闭
            }
        }
        // Cleared even when the dialog was not showing, so a cancelled dialog is not kept.
        loadingDialog = null;
    }

    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
    }

    /**
     * 确定按钮交给 onConfirm 处理，它负责调用 dismissConfirmDialog
     */
    public static void showConfirmDialog(Context context, String message, final View.OnClickListener onConfirm) {
        dismissConfirmDialog();
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("去设置", null).setNegativeButton("取消", null).show();
        // getButton only works after show(). Replacing the positive listener here removes the
        // default close-on-click, so the dialog stays open until code closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onConfirm);
        confirmDialog = dialog;
    }

    public static void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }
}
