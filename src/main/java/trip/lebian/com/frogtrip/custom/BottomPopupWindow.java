/*
 * Wraps a caller-supplied view in a popup that spans the full width, is as tall as its content,
 * takes focus, animates with R.style.AnimBottom and sits on a translucent background. showAtBottom
 * hides the soft keyboard and then anchors the popup to the bottom centre of the hosting
 * Activity's content area. Only the two- and three-argument constructors store the context, and
 * showAtBottom does nothing unless that context is an Activity.
 */
package trip.lebian.com.frogtrip.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import trip.lebian.com.frogtrip.R;

public class BottomPopupWindow extends PopupWindow {
    private Context context;
    public BottomPopupWindow(Context context) {
        // Leaves context null and applies none of the sizing or styling, so showAtBottom returns
        // without showing this popup.
        super(context);
    }

    public BottomPopupWindow(Context context, View view) {
        super(context);
        this.context = context;
        // 设置View
        setContentView(view);
        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 触摸popupWindow之外的地方是否让popupWindow消失
        setOutsideTouchable(false);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置使popupWindow可获得焦点
        setFocusable(true);
        //设置popupWindow动画
        setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x33000000);
        // With ADJUST_RESIZE the popup window is resized when an input method appears, rather than
        // being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

    }

    public BottomPopupWindow(Context context, View view, OnDismissListener onDismissListener) {
        this(context, view);
        this.setOnDismissListener(onDismissListener);
    }

    /**
     * 在底端显示
     */
    public void showAtBottom() {
        if (context != null && context instanceof Activity) {
            // 得到InputMethodManager的实例
            InputMethodManager imm = (InputMethodManager)this.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            ViewGroup parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            // 显示前先隐藏软键盘
            imm.hideSoftInputFromWindow(parent.getWindowToken(),
                    0);
            // The first child of android.R.id.content is only the anchor for the window token;
            // BOTTOM gravity with zero offsets puts the popup against the bottom edge.
            this.showAtLocation(parent.getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
