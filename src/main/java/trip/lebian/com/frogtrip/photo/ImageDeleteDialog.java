/*
 * Shows a view built by the caller as a dialog pinned to the bottom of the screen, full width and
 * wrapping its height, and closed by a touch outside it.
 */
package trip.lebian.com.frogtrip.photo;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import trip.lebian.com.frogtrip.R;

/**
 * Full-width dialog at the bottom of the screen showing the given content (delete / cancel).
 */
public class ImageDeleteDialog extends Dialog {

    public ImageDeleteDialog(Activity activity, View content) {
        super(activity, R.style.Transparent);
        // The no-title feature must be requested before setContentView, because the Android
        // framework rejects it once content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public void showDialog() {
        show();
    }
}
