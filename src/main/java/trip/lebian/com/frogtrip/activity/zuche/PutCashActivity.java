/*
 * Takes a deposit payment through either Alipay or WeChat Pay; the user picks one by tapping a row
 * and starts it with the pay button. pay checks connectivity, refreshes an expired access token
 * first, shows a blocking loading dialog and then asks the server for a deposit order on the
 * chosen channel. For Alipay, the order returns a signed string that PayTask handles on a worker
 * thread, and the result comes back to the main thread through handler. For WeChat, the order
 * returns fields that are copied into a PayReq and sent through the registered IWXAPI. The loading
 * dialog closes when the order request finishes or when the token refresh fails.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.pay.PayResult;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.WechatPayVO;

public class PutCashActivity extends BaseActivity {
    private TextView titleView;
    private Context context = this;
    private LinearLayout aliLayout;
    private LinearLayout wxLayout;
    private ImageView aliIcon,wxIcon;
    private TextView payButton;
    /**
     * Chosen channel: 0 for Alipay, which is the default when no row has been tapped, and 1 for
     * WeChat. pay and its token-refresh callback read it.
     */
    private int payType = 0;
    /**
     * The what value that marks the Alipay result message posted from the payment thread.
     */
    private static final int MSG_PAY_RESULT = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // msg.obj holds the raw string returned by PayTask.pay, and PayResult parses
                    // it before the status is read.
                    PayResult result = new PayResult((String) msg.obj);
                    result.parseResult();
                    // 支付成功
                    if (TextUtils.equals(result.getResultStatus(),"9000")) {
                        // Only status 9000 closes the screen. Any other status, null included,
                        // shows a failure toast and leaves the user here to try again.
                        ToastUtils.showToast(context,"支付成功,审核中");
                        finish();
                    } else {
                        ToastUtils.showToast(context,"支付失败");
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_put_cash);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("交押金");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        // Tapping navigation just finishes this screen.
        if ((toolbar != null))
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    finish();
                }
            });
        aliLayout = (LinearLayout) findViewById(R.id.ll_view_three_ali);
        wxLayout = (LinearLayout) findViewById(R.id.ll_view_three_wx);
        aliIcon = (ImageView) findViewById(R.id.iv_view_three_ali);
        wxIcon = (ImageView) findViewById(R.id.iv_view_three_wx);
        payButton = (TextView) findViewById(R.id.tv_view_three_pay);
    }

    private IWXAPI wxApi;
    @Override
    protected void initData() {
        // wxApi is created and registered here, and sendWechatPay uses it later.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }


    @Override
    protected void initClick() {
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.ll_view_three_ali:
                // Choosing a row swaps the two icons so that only one shows as selected.
                payType = 0;
                aliIcon.setImageResource(R.mipmap.icon_pay_selecte);
                wxIcon.setImageResource(R.mipmap.icon_pay_unselecte);
                break;
            case R.id.ll_view_three_wx:
                payType = 1;
                aliIcon.setImageResource(R.mipmap.icon_pay_unselecte);
                wxIcon.setImageResource(R.mipmap.icon_pay_selecte);
                break;
            case R.id.tv_view_three_pay:
                // The pay button uses whichever payType was chosen last.
                pay();
                break;
        }
    }

    private void pay() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else {
            // 判断 token 是否过期
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                // 刷新token
                DialogUtils.showLoading(context,false);
                // The dialog shown above stays up through the order request, because onAfter here
                // is empty; in this callback only a failed refresh dismisses it.
                OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                        // The new token is saved before the order request, which reads it from the
                        // stored user.
                        if(payType == 0){
                            requestAlipayPay();
                        }
                        else{
                            requestWechatPay();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        DialogUtils.dismissLoading();
                        ToastUtils.showToast(context,errorMsg);
                    }

                    @Override
                    public void onAfter(int id) {
                    }
                });
            } else {
                // Token still valid: same dialog and channel choice, without the refresh round
                // trip.
                DialogUtils.showLoading(context,false);
                if(payType == 0){
                    requestAlipayPay();
                }
                else{
                    requestWechatPay();
                }
            }
        }
    }

    private void requestWechatPay() {
        // Asks the server for a WeChat deposit order; the only thing sent is the Bearer header.
        OkHttpUtils.post().tag("this").url(BaseURL.BASE_URL + "/rest/api/wxpay/orderDeposit").addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken()).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                WechatPayVO vo = JSON.parseObject(response,WechatPayVO.class);
                // 开始支付
                if (TextUtils.isEmpty(vo.getSign())) {
                    // A missing or empty sign means the order cannot be paid, so nothing is sent
                    // to WeChat.
                    Toast.makeText(PutCashActivity.this, "无法支付", Toast.LENGTH_SHORT).show();
                } else {
                    sendWechatPay(vo);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
               ToastUtils.showToast(context,errorMsg);
            }

            @Override
            public void onAfter(int id) {
                // Dismisses the loading dialog after both success and failure.
                DialogUtils.dismissLoading();
            }
        });
    }

    private void sendWechatPay(WechatPayVO vo) {
        // Each server field is copied one to one into the PayReq, and wxApi.sendReq passes it on
        // to WeChat.
        PayReq request = new PayReq();
        request.appId = vo.getAppid();
        request.partnerId = vo.getPartnerid();
        request.prepayId = vo.getPrepayid();
        request.packageValue = vo.getPackageValue();
        request.nonceStr = vo.getNoncestr();
        request.timeStamp = vo.getTimestamp();
        request.sign = vo.getSign();
        wxApi.sendReq(request);
    }

    private void requestAlipayPay() {
        OkHttpUtils.post().tag("this").url(BaseURL.BASE_URL + "/rest/api/alipay/orderDeposit").addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken()).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when the key is missing. That lands in the
                    // catch and gives the same "无法支付" toast as an empty string.
                    String singnedPayStr = obj.getString("singnedPayStr");
                    if (singnedPayStr.equals("")) {
                        ToastUtils.showToast(context, "无法支付");
                    } else {
                        startAlipay(singnedPayStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "无法支付");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ToastUtils.showToast(context,errorMsg);
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Written on the main thread before the worker thread starts; Thread.start guarantees the
     * worker sees this value.
     */
    private String payInfo;
    private void startAlipay(String singnedPayStr) {
        payInfo = singnedPayStr;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask is built on the worker thread with this activity, and pay returns only
                // after the payment flow has ended.
                PayTask alipay = new PayTask(PutCashActivity.this);
                String result = alipay.pay(payInfo,true);
                Log.i("msp", result);
                // The result is posted as a MSG_PAY_RESULT message instead of being handled here,
                // so the toasts and finish run on the main thread.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调起支付宝支付，结果交给 handler
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
