/*
 * Shows the page whose address arrives in the "url" Intent extra inside a WebView under a fixed
 * "问题详情" toolbar title. A loading dialog is shown just before the load and dismissed once progress
 * reaches 100. Links tapped in the page load in the same WebView instead of leaving the app.
 */
package trip.lebian.com.frogtrip.activity;

import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.DialogUtils;
import org.prinetix.StatusBarHelper;

/**
 * 常见问题的Web
 */

public class WebActivity extends BaseActivity {


    private TextView titleText;
    private WebView webView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_web);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleText.setText("问题详情");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        Log.e(TAG, "initData: "+url );
        WebSettings settings = webView.getSettings();
        // JavaScript is on, and the wide viewport plus overview mode scale pages to fit the screen
        // width.
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode and its constant exist only from API 21, hence the version
            // check. Compatibility mode lets some http content load inside https pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Every navigation is loaded into this view, and returning true tells the WebView the URL
        // is already handled, so no external browser opens.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            //当前网页正在加载的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog closes only at exactly 100; lower progress values just pass to the
                // superclass.
                if (newProgress == 100) {
                    //页面加载完成
                    DialogUtils.dismissLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The dialog is shown before loadUrl so that the progress callback finds it open to
        // dismiss.
        DialogUtils.showLoading(this, true);
        webView.loadUrl(url);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown to release its resources with
        // the activity.
        webView.destroy();
        super.onDestroy();
    }
}
