/*
 * Shows a splash screen: it loads an advert page into a full-screen WebView and, after a
 * two-second CountDownTimer, starts the next screen and finishes. The target is chosen from
 * SharedPrefs: WelcomeActivity when isFirstOpenChanged is true; otherwise a stored type of "1" or
 * "2" picks one of two main activities, and any other value picks SelectActivity. onStart and
 * onStop cancel the timer so it only runs while the activity is visible.
 */
package trip.lebian.com.frogtrip.activity;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.prinetix.StatusBarHelper;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

public class LoadingActivity extends BaseActivity {

    private WebView webView;
    private CountDownTimer countDownTimer;


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_loading);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setImmersiveMode();

    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        WebSettings WebSet = webView.getSettings();
        WebSet.setJavaScriptEnabled(true);
        WebSet.setBlockNetworkImage(false);
        WebSet.setUseWideViewPort(true);
        WebSet.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            WebSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
        webView.loadUrl("http://www.tripservice.example/app-ad.html");
        // A 2000 ms total with 1000 ms ticks. onTick ignores the remaining time, so only onFinish
        // matters.
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (SharedPrefs.isFirstOpenChanged(LoadingActivity.this)) {
                    startActivity(new Intent(LoadingActivity.this, WelcomeActivity.class));

                } else {
                    // getType is called once for each comparison. A type of "1" opens the rental
                    // main screen, "2" opens the car-owner main screen, and anything else opens
                    // the selection screen.
                    if (SharedPrefs.getType(LoadingActivity.this).equals("1")) {
                        startActivity(new Intent(LoadingActivity.this, ZuCheMainActivity2.class));
                    } else if (SharedPrefs.getType(LoadingActivity.this).equals("2")) {
                        startActivity(new Intent(LoadingActivity.this, CheZhuMainActivity.class));
                    } else {
                        startActivity(new Intent(LoadingActivity.this, SelectActivity.class));
                    }

                }
                // The splash is finished after any of the targets is started, so back navigation
                // does not return to it.
                finish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancel followed by start restarts the full two seconds each time the activity becomes
        // visible again, instead of resuming the time that was left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the timer while the activity is hidden keeps onFinish from opening the next
        // screen in the background.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }


}
