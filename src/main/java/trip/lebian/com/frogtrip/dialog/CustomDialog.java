/*
 * A builder collects the content view, the cancel flags and the size. build then creates the
 * dialog with the Transparent style and no title, applies these settings, sizes the window and
 * shows it. The private constructor means dialogs come only from the builder. setViewClickListener
 * looks up views inside the content view, so it can be used on the returned, already shown dialog.
 */
package trip.lebian.com.frogtrip.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import trip.lebian.com.frogtrip.R;

/**
 * Centered dialog made by CustomDialogBuilder. build() also shows it.
 */
public class CustomDialog extends Dialog {
    private View view;

    /**
     * The title feature must be requested before setContentView, so it comes first.
     */
    private CustomDialog(Context context, View view) {
        super(context, R.style.Transparent);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.view = view;
        setContentView(view);
    }

    public void setViewClickListener(int viewId, View.OnClickListener listener) {
        // A missing id makes findViewById return null, and this call then throws.
        view.findViewById(viewId).setOnClickListener(listener);
    }

    public static class CustomDialogBuilder {
        private Context context;
        private View view;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private int width;
        private int height;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setLayout(int layoutId) {
            // Inflated without a parent, so the root's layout attributes from XML are not applied;
            // a later setView or setLayout replaces this view.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public CustomDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Size in px; 0 keeps wrap_content.
         */
        public CustomDialogBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context, view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // E.g. setSize(600, 0) gives a window 600 px wide with wrap_content height; negative
            // values also fall back to wrap_content.
            lp.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            // The dialog is already visible when it is returned.
            dialog.show();
            return dialog;
        }
    }
}
