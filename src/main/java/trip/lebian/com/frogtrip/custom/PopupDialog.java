package trip.lebian.com.frogtrip.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.util.DensityUtil;

/**
 * Dialog showing the given view at the given gravity, as wide as the screen less margin dp on
 * each side.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View content, int margin, int gravity) {
        super(context, R.style.Transparent);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        Window window = getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.getScreenWidth(context) - 2 * DensityUtil.dp2px(context, margin);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
