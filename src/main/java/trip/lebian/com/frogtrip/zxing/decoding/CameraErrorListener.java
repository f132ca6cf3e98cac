/*
 * Both callbacks finish the same activity, so pressing the dialog button this listener is attached
 * to, or cancelling the dialog, closes the screen that showed it.
 */
package trip.lebian.com.frogtrip.zxing.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 相机打不开时提示框的按钮和取消都用它：关闭所在的页面。
 */
public final class CameraErrorListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public CameraErrorListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
