/*
 * Colors, hides or makes transparent the status and navigation bars of one activity's window. On
 * API 21+ it uses the window's bar color setters. On API 19–20 it sets translucent-bar flags and
 * inserts plain colored View rectangles into the decor view. The public setters share one private
 * pipeline: an optional darkenColor step, then createStatusBarView and createNavigationBarView,
 * sized from the system dimension resources, with hasNavigationBar deciding whether a navigation
 * rectangle is needed. Below API 19 every setter does nothing, and each call that inserts
 * rectangles adds new ones, so repeated calls stack them instead of replacing them.
 */
package org.prinetix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarHelper {

    /**
     * The activity whose window and decor view every method changes; it is fixed at construction,
     * so one helper serves one activity.
     */
    private Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置状态栏色彩。
     * @param barColor     状态栏色彩(需要统一的颜色)
     * @param floatBarAlpha 半透明(透明取值范围为1-255,各个app可以根据自身需求确定)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setBarColor(@ColorInt int barColor, int floatBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //Once you have set the flag FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on your window, you can change the colors of the status and navigation bars
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //You need to clear the bits corresponding to the translucent system bars in order to achieve this effect
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // A zero alpha means no darkening; any other value goes through darkenColor, e.g. 51
            // gives 80% brightness and an opaque result.
            if(floatBarAlpha != 0){
                barColor = darkenColor(barColor, floatBarAlpha);
            }
            // Both bars always get the same color here.
            window.setStatusBarColor(barColor);
            window.setNavigationBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19–20 has no bar color setter, so the status bar is made translucent and a
            // rectangle of status bar height is drawn under it in the chosen color.
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(floatBarAlpha != 0){
                barColor = darkenColor(barColor, floatBarAlpha);
            }

            ViewGroup contentView = (ViewGroup) window.getDecorView();

            // init status bar
            View statusBarView = createStatusBarView(activity, barColor);
            // Appended as the last decor child, so it draws above anything else in that top strip.
            contentView.addView(statusBarView);

            // init navigation bar, if needed
            if (hasNavigationBar(activity)) {
                View navBarView = createNavigationBarView(activity, barColor);
                contentView.addView(navBarView);
                // The translucent navigation flag is set only when a navigation bar was detected,
                // so devices without one keep their normal bottom layout.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            // The translucent status flag lets content slide under the bar; fitting system windows
            // pads the content's top-level ViewGroups so they start below the new rectangle.
            setChildrenFitsSystemWindows(activity, true);
        }
    }

    /**
     * 设置状态栏色彩。
     * @param barColor 状态栏色彩(需要统一的颜色)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setBarColor(@ColorInt int barColor) {
        setBarColor(barColor, 0);
    }

    /**
     * 修改状态栏颜色，支持4.4以上版本.占位效果
     * @param barColor     状态栏色彩(需要统一的颜色)
     * @param floatBarAlpha 半透明(透明取值范围为1-255,各个app可以根据自身需求确定)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTransparentBar(@ColorInt int barColor, int floatBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            ViewGroup contentView = (ViewGroup) window.getDecorView();
            // The layout flags let content extend under the status bar, and under the navigation
            // bar only when one is detected; the bars are then made transparent so the rectangles
            // show through.
            contentView.setSystemUiVisibility(
                    hasNavigationBar(activity)
                            ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                            : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
            if(floatBarAlpha != 0){
                barColor = darkenColor(barColor, floatBarAlpha);
            }
            // Index 0 puts the rectangle first in the decor view's drawing order, so it sits
            // behind the content, not over it; the navigation rectangle uses index 1, which relies
            // on the status rectangle having just taken index 0.
            contentView.addView(createStatusBarView(activity, barColor), 0);
            if (hasNavigationBar(activity)) {
                contentView.addView(createNavigationBarView(activity, barColor), 1);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // Same index-0/1 insertion as above, but reached through translucent flags; no
            // fitsSystemWindows call is made, so content still reaches under the bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) window.getDecorView();
            if(floatBarAlpha != 0){
                barColor = darkenColor(barColor, floatBarAlpha);
            }
            contentView.addView(createStatusBarView(activity, barColor), 0);
            // init navigation bar, if needed
            if (hasNavigationBar(activity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                contentView.addView(createNavigationBarView(activity, barColor), 1);
            }
        }
    }

    /**
     * 修改状态栏颜色，支持4.4以上版本.占位效果
     * @param barColor     状态栏色彩(需要统一的颜色)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTransparentBar(@ColorInt int barColor) {
        setTransparentBar(barColor, 0);
    }

    /**
     * 透明状态栏消除布局
     * @param barColor      状态栏色彩(需要统一的颜色)
     * @param floatBarAlpha 半透明(透明取值范围为1-255,各个app可以根据自身需求确定)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentBar(@ColorInt int barColor, int floatBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // Content always lays out under both bars here, whether or not a navigation bar
            // exists.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // Alpha 0 gives fully transparent bars; any other value is used directly as the bars'
            // alpha over barColor's RGB, with no darkening, e.g. 128 over opaque red gives
            // half-transparent red.
            if(floatBarAlpha == 0){
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setNavigationBarColor(Color.argb(floatBarAlpha, Color.red(barColor), Color.green(barColor), Color.blue(barColor)));
                window.setStatusBarColor(Color.argb(floatBarAlpha, Color.red(barColor), Color.green(barColor), Color.blue(barColor)));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) window.getDecorView();
            // The rectangles are appended without an index, so they draw over the content, which
            // is not padded and extends beneath them.
            if(floatBarAlpha == 0){
                contentView.addView(createStatusBarView(activity, Color.TRANSPARENT));
            } else {
                contentView.addView(createStatusBarView(activity, Color.argb(floatBarAlpha, Color.red(barColor), Color.green(barColor), Color.blue(barColor))));
            }
            // init navigation bar, if needed
            if (hasNavigationBar(activity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if(floatBarAlpha == 0){
                    contentView.addView(createNavigationBarView(activity, Color.TRANSPARENT));
                } else {
                    contentView.addView(createNavigationBarView(activity, Color.argb(floatBarAlpha, Color.red(barColor), Color.green(barColor), Color.blue(barColor))));
                }
            }
        }
    }

    /**
     * 透明状态栏消除布局
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucent() {
        // With alpha 0 the color argument is never read, so any color would give the same fully
        // transparent bars.
        setTranslucentBar(Color.TRANSPARENT, 0);
    }

    /**
     * 隐藏状态栏和底边栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setImmersiveMode(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            // FULLSCREEN and HIDE_NAVIGATION hide both bars, while the LAYOUT_* flags make the
            // content already occupy their area so it does not resize when they hide or reappear.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  //防止点击屏幕的时候弹出UI
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 以矩形作为状态栏
     */
    private View createStatusBarView(Context context, @ColorInt int color) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(context);
        // FrameLayout params with TOP gravity place a full-width rectangle exactly as tall as the
        // system status bar at the top of its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(context));
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * 以矩形作为底边栏
     */
    private View createNavigationBarView(Context context, @ColorInt int color) {
        // 绘制一个和导航栏一样高的矩形
        View statusBarView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getNavigationBarHeight(context));
        // BOTTOM gravity anchors it at the bottom edge, and its height is the navigation bar
        // dimension even when hasNavigationBar matched on width rather than height.
        params.gravity = Gravity.BOTTOM;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * 取值为1-255
     */
    @ColorInt private int darkenColor(@ColorInt int color, int value) {
        // percent falls linearly from 1 at value 0 to 0 at 255; each 8-bit channel is multiplied
        // by it and rounded with +0.5, e.g. value 51 gives 0.8 and a channel of 200 becomes 160.
        float percent = 1.0f - (float) value / 255.0f;
        int r = (int) ((float) (color & 0xff) * percent + 0.5D);
        int g = (int) ((float) (color >> 8 & 0xff) * percent + 0.5D);
        int b = (int) ((float) (color >> 16 & 0xff) * percent + 0.5D);
        // Each channel is written back to the byte it was read from, and alpha is forced to 0xff,
        // so the result is always opaque whatever the input alpha.
        return 0xff000000 | b << 16 | g << 8 | r;
    }

    /**
     * 初始化根布局的 paddingTop ，使整个布局出现在状态栏的下方。
     * 让子元素铺满屏幕。
     */
    private void setChildrenFitsSystemWindows(Activity activity, boolean fitSystemWindows){
        // Only direct children of the content frame that are ViewGroups change; a plain View used
        // as the root is left alone, and nested layouts keep their own settings.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = contentView.getChildCount();

        for (int i=0; i<count; i++) {
            View view = contentView.getChildAt(i);
            if(view instanceof ViewGroup) {
                view.setFitsSystemWindows(fitSystemWindows);
                ((ViewGroup) view).setClipToPadding(fitSystemWindows);
            }
        }
    }

    /**
     * 是否有底边栏
     */
    private boolean hasNavigationBar(Activity activity){
        // Compares the display's full size with the size from getMetrics, which excludes system
        // decorations; any shortfall in width or height is taken as a navigation bar.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics exists only from API 17, so on older levels the "real" size is whatever
        // the newly constructed DisplayMetrics holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        }

        int heightRealPixels = dm.heightPixels;
        int widthRealPixels = dm.widthPixels;

        // getMetrics()代表了除去NavigationBar区域后的可见区域。
        display.getMetrics(dm);
        int heightPixels = dm.heightPixels;// 去除底部NavigationBar区域外的高度
        int widthPixels = dm.widthPixels;

        // 右侧导航栏
        if (widthRealPixels - widthPixels > 0) {
            return true;
        }

        // 底部导航栏
        if (heightRealPixels - heightPixels > 0) {
            return true;
        }

        return false;
    }

    private int getStatusBarHeight(Context context) {
        // The ID is looked up by name in the android package; getIdentifier returns 0 when the
        // name is absent, and getDimensionPixelSize then throws Resources.NotFoundException.
        int statusHeightIdx = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(statusHeightIdx);
    }

    /**
     * Same lookup as getStatusBarHeight but for navigation_bar_height; it returns the resource
     * value without consulting hasNavigationBar.
     */
    public int getNavigationBarHeight(Context context) {
        int navigationHeightIdx = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(navigationHeightIdx);
    }

}
