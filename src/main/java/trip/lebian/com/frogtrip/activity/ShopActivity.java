/*
 * Shows a web shop page in a WebView and intercepts its navigations, so payment-app, dialer and
 * payment-gateway links are handed off or rewritten instead of being loaded as plain pages. The
 * page URL comes from the "shopUrl" intent extra. initData configures the view, installs both
 * clients and starts the load, so initView must already have bound webView. A loading dialog is
 * shown just before the load and hidden when progress reaches 100; the close view only finishes
 * the activity.
 */
package trip.lebian.com.frogtrip.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.DialogUtils;
import org.prinetix.StatusBarHelper;

/**
 * H5商城
 */
public class ShopActivity extends BaseActivity{
    private WebView webView;
    private TextView closeView;
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_shop);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        webView= (WebView) findViewById(R.id.web_view);
        closeView= (TextView) findViewById(R.id.tv_toolbar_close);
    }

    @Override
    protected void initData() {
        String shopurl=getIntent().getStringExtra("shopUrl");
        Log.e(TAG, "initData: "+shopurl);
        WebSettings settings=webView.getSettings();
        //允许JS执行
        settings.setJavaScriptEnabled(true);
        //加载网络图片
        settings.setBlockNetworkImage(false);
        // With overview mode also on, a wide viewport makes the page zoom out to fit the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content control exists only from API 21. Compatibility mode lets an HTTPS page
            // load some HTTP resources instead of blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading: "+url);
                // Kept as a local so the dialog's anonymous listener can start activities from
                // this activity.
                Activity context=ShopActivity.this;
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Starting an intent that no installed app can handle throws, and that is what
                    // switches to the install prompt below.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(context)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        // Opens the payment app's download page in whatever app
                                        // handles web links.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("https://wx.tenpay.com/")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    // 微信H5支付需带上商城域名作为Referer，并替换支付后的回调地址
                    extraHeaders.put("Referer", "https://mall.example");
                    // Expects at least five '='-separated pieces. Piece 3 is replaced by the shop
                    // callback path, piece 4 becomes its orderId value, and later pieces are
                    // dropped. Example: "p?a=1&b=2&c=OLD&d=7" splits into p?a | 1&b | 2&c | OLD&d
                    // | 7 and becomes "p?a=1&b=2&c=" + callback + "?orderId=7".
                    String[] split=url.split("=");
                    String newurl=split[0].toString()+"="+split[1].toString()+"="+split[2].toString()+"="+"https://mall.example/shop/payCallBack?orderId="+split[4].toString();
                    view.loadUrl(newurl,extraHeaders);
                    // Returning here stops the unmodified gateway URL from also being loaded by
                    // the fallback below.
                    return true;
                }
                // startsWith("http") already matches https, so the second test never changes the
                // outcome.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    DialogUtils.dismissLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Shown before loadUrl so the progress callback above has a dialog to dismiss.
        DialogUtils.showLoading(this,true);
        webView.loadUrl(shopurl);
    }

    @Override
    protected void initClick() {
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the base class finishes tearing the activity down.
        webView.destroy();
        super.onDestroy();
    }
}
