/*
 * Shows a web page whose address comes from the "url" intent extra, and lets the user share a
 * fixed link through a share dialog. initData configures the WebView, then shows a loading dialog
 * that is closed once progress reaches 100, and sets the toolbar title from each finished page's
 * title. The toolbar's share menu opens showShareDialog; each platform button there calls
 * requestContactsPermissions with its platform, and onPermisionGot builds and sends the share,
 * with shareListener reporting the outcome as a toast. The back key and the toolbar arrow both
 * walk back through the WebView history before finishing the activity.
 */
package trip.lebian.com.frogtrip.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseShareActivity;
import trip.lebian.com.frogtrip.util.DialogUtils;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;

public class GuangGaoActivity extends BaseShareActivity {
    private WebView webView;
    private TextView titleText;
    private TextView menuText;
    private String url;
    private String shareTitle = "";
    private boolean isFirstLoad = true;

    /**
     * Share callbacks only show a toast for success, failure or cancel; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(GuangGaoActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(GuangGaoActivity.this, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(GuangGaoActivity.this, "取消分享");
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_guang_gao);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        // toolbar is an inherited field, so it is assigned here rather than declared in this
        // class.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        menuText = (TextView) findViewById(R.id.tv_toolbar_menu);
        toolbar.setTitle("");
        titleText.setText("[示例旅行]活动详情");
        setSupportActionBar(toolbar);
        //设置toolbar为actionbar
        setNavigationHomeAsUp(true);
        // Navigation behaves like the back key in onKeyDown: it steps back through the page
        // history first, and it closes the activity only when the WebView has no earlier page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });


    }

    @Override
    protected void initData() {

        // This local hides the url field. When the extra is missing or empty, nothing is
        // configured or loaded, and no loading dialog appears.
        String url = getIntent().getStringExtra("url");
        if ((url != null) && (!url.equals(""))) {
            WebSettings WebSet = webView.getSettings();
            WebSet.setJavaScriptEnabled(true);
            WebSet.setBlockNetworkImage(false);
            WebSet.setUseWideViewPort(true);
            WebSet.setLoadWithOverviewMode(true);
            // Mixed-content mode exists only from API 21, so older devices keep their default
            // handling.
            if (Build.VERSION.SDK_INT >= 21) {
                WebSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    // An empty page title leaves the previous toolbar text in place, which starts
                    // as the fixed text set in initView.
                    if (!TextUtils.isEmpty(title)) {

                        titleText.setText(title);
                    }

                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The dialog shown just before loadUrl is dismissed only when progress reaches
                    // exactly 100. Later pages that reach 100 call dismiss again without a
                    // matching show.
                    if (newProgress == 100) {//加载完毕
                        DialogUtils.dismissLoading();
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            DialogUtils.showLoading(this, true);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initClick() {
        menuText.setOnClickListener(this);
    }

    @Override
    protected void onPermisionGot(SHARE_MEDIA share_media) {
        UMWeb web = new UMWeb("https://app.tripservice.example/activity/activityReg.htm?location=hongtai",
                "示例旅行", "示例旅行", new UMImage(this, R.mipmap.icon));

        new ShareAction(this).setPlatform(share_media)
                .withText("示例旅行分享")
                .withMedia(web)
                .withText("示例旅行分享")
                .setCallback(shareListener)
                .share();
    }

    //分享
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_toolbar_menu:
                    showShareDialog(this);
                    break;
            }
        }
    }

    /**
     * Builds a centred, cancelable dialog with no title bar. The two platform buttons request
     * permission for WEIXIN or WEIXIN_CIRCLE and then close the dialog; the cover view and the ok
     * text only close it.
     */
    private void showShareDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();
        // The window attributes are read here and written back after setContentView, so the layout
        // is applied before the dialog is shown.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guanggao_share, null);
        TextView okText = (TextView) view.findViewById(R.id.tv_dialog_dingche_ok);
        View coverView = (View) view.findViewById(R.id.view_cover);
        TextView wxView = (TextView) view.findViewById(R.id.tv_wx);
        TextView pyqView = (TextView) view.findViewById(R.id.tv_pyq);
        wxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactsPermissions(SHARE_MEDIA.WEIXIN);
                dialog.dismiss();
            }
        });
        pyqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestContactsPermissions(SHARE_MEDIA.WEIXIN_CIRCLE);
                dialog.dismiss();
            }
        });
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while there is web history. In that case it
        // returns true so the activity stays open; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share library so it can finish a share that returned from
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        //销毁webView
        webView.destroy();
        super.onDestroy();
    }
}
