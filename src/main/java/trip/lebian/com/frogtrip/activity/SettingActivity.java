/*
 * Settings screen whose contents depend on login state and identity type read from SharedPrefs. An
 * empty token means logged out, which turns the logout button gray, and type "1" hides the
 * car-owner section. Otherwise the section shows whether alipayUser is bound. Clicks open
 * exchange, feedback and about pages, the app-store rating page, and the alipay binding screen,
 * whose result code 101 marks it bound. Logout first closes the main activity that matches the
 * stored type, then blanks the stored login strings, posts the type on EventBus and resets the
 * login time.
 */
package trip.lebian.com.frogtrip.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.chezhu.AliNumberActivity;
import trip.lebian.com.frogtrip.activity.zuche.AboutUsActivity;
import trip.lebian.com.frogtrip.activity.zuche.ExchangeActivity;
import trip.lebian.com.frogtrip.activity.zuche.OpinionActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity {


    private TextView titleText;
    private RelativeLayout exchangeLayout;
    private RelativeLayout aliLayout;
    private TextView opinionText;
    private TextView rateText;
    private TextView aboutUsText;
    private TextView logoutButton;
    private TextView identityText;
    private TextView aliText;
    /**
     * Container for the car-owner-only rows; initData hides it when the type is "1".
     */
    private LinearLayout cheZhuSection;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_setting);
        new StatusBarHelper(SettingActivity.this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // toolbar is a field inherited from BaseActivity; its own title is blanked because the
        // custom title TextView shows the text instead.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("设置");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        exchangeLayout = (RelativeLayout) findViewById(R.id.rl_ac_set_exchange);
        aliLayout = (RelativeLayout) findViewById(R.id.rl_ac_set_ali);
        cheZhuSection = (LinearLayout) findViewById(R.id.ll_ac_setting_chezhu);
        aliText = (TextView) findViewById(R.id.tv_ac_set_ali);
        opinionText = (TextView) findViewById(R.id.tv_ac_set_opinion);
        rateText = (TextView) findViewById(R.id.tv_ac_set_pingfen);
        aboutUsText = (TextView) findViewById(R.id.tv_ac_set_aboutus);
        identityText = (TextView) findViewById(R.id.tv_ac_set_shenfen);
        logoutButton = (TextView) findViewById(R.id.tv_ac_set_loginout);
    }

    @Override
    protected void initData() {
        // An empty-string token counts as logged out. equals is called on the returned token, so
        // loadUser has to supply a non-null token here.
        if(SharedPrefs.loadUser(this).getToken().equals("")){
            logoutButton.setBackgroundResource(R.drawable.bg_button_gray);
        }else{
            logoutButton.setBackgroundResource(R.drawable.st_sure_green_bg);
        }

        // Any type other than "1", including an empty value, takes the car-owner branch.
        if(SharedPrefs.getType(this).equals("1")){//租车
            identityText.setText("租车用户");
            cheZhuSection.setVisibility(View.GONE);
        }else{//车主
            identityText.setText("车主");
            String alipayUser = SharedPrefs.loadUser(this).getAlipayUser();
            // A null alipayUser leaves aliText with whatever text the layout gives it; only a
            // non-null value is judged bound or unbound.
            if (alipayUser != null) {
                if(alipayUser.equals("")){
                    aliText.setText("未绑定");
                }else{
                    aliText.setText("已绑定");
                }
            }
        }
    }

    @Override
    protected void initClick() {
        exchangeLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        opinionText.setOnClickListener(this);
        rateText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Logout runs only with a non-empty token. The main activity is closed by its
                // class-name string, which must match the name app.finishActivity looks up.
                case R.id.tv_ac_set_loginout://登出登录
                    if(SharedPrefs.loadUser(this).getToken().equals("")){
                        ToastUtils.show(SettingActivity.this, "您还没有登录");
                    }else{
                        if(SharedPrefs.getType(this).equals("1")){
                            app.finishActivity("ZuCheMainActivity2");
                        }else{
                            app.finishActivity("CheZhuMainActivity");
                        }
                        logout();
                    }
                    break;
                case R.id.rl_ac_set_exchange://兑换码
                    startActivity(new Intent(SettingActivity.this, ExchangeActivity.class));
                    break;
                case R.id.rl_ac_set_ali://支付宝
                    // Binding needs a login; request code 100 is used, but onActivityResult only
                    // checks the result code.
                    if(SharedPrefs.loadUser(this).getToken().equals("")){
                        ToastUtils.show(this, "您还没有登录");
                    }else{
                        startActivityForResult(new Intent(SettingActivity.this, AliNumberActivity.class), 100);
                    }
                    break;
                case R.id.tv_ac_set_opinion://意见反馈
                    startActivity(new Intent(SettingActivity.this, OpinionActivity.class));
                    break;
                case R.id.tv_ac_set_pingfen://评分
                    //开启本地应用商店
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    // Opens the store page for this package through a market: URI. If no app
                    // handles the scheme, startActivity throws ActivityNotFoundException and a
                    // toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        ToastUtils.show(SettingActivity.this, "Couldn't launch the market !");
                    }
                    break;
                case R.id.tv_ac_set_aboutus://关于我们
                    startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                    break;

            }
        }
    }

    /**
     * Clears the session by overwriting each stored key with an empty string rather than removing
     * it, so loadUser afterwards returns "" for the token, which this screen treats as logged out.
     * The identity type is not cleared, so the chosen role stays in place.
     */
    private void logout() {
        SharedPrefs.saveString(this, "token", "");
        SharedPrefs.saveString(this, "renzheng", "");
        SharedPrefs.saveString(this, "name", "");
        SharedPrefs.saveString(this, "carownerStatu", "");
        SharedPrefs.saveString(this, "isCarowne", "");
        SharedPrefs.saveString(this, "isRentaluse", "");
        SharedPrefs.saveString(this, "expiration", "");
        SharedPrefs.saveString(this, "refreshToken", "");
        SharedPrefs.saveString(this, "iconPath", "");
        // The post comes after the keys are blanked. The event payload is the type string, "1" or
        // "2", not the login state.
        EventBus.getDefault().post(SharedPrefs.getType(this));//登录变更通知
        SharedPrefs.setLoginTime(this, 0L);//置0登录时间
        // The button is grayed directly, because initData is not re-run after logout.
        logoutButton.setBackgroundResource(R.drawable.bg_button_gray);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning activity with result code 101 marks binding as done, whatever the request
        // code.
        if(resultCode== 101){
            aliText.setText("已绑定");
        }
    }
}
