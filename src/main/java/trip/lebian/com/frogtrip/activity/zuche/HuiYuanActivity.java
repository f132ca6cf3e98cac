package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.Build;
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
import trip.lebian.com.frogtrip.custom.PopupDialog;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.WechatPayVO;

/**
 * Starts the membership purchase flow.
 */
public class HuiYuanActivity extends BaseActivity {

    private TextView menuText;
    private TextView titleText;

    private TextView payButton;

    private Context context = this;

    private PopupDialog payDialog;

    /**
     * Pay method chosen in the dialog: 0 is Alipay and 1 is WeChat. If the user confirms without
     * picking a row, the value stays 10, and startPay sends any value other than 0 down the WeChat
     * path.
     */
    private int payType = 10;

    /**
     * Message.what value used to tell the Alipay result apart when it reaches payHandler.
     */
    private static final int WHAT_ALI_PAY_RESULT = 1;

    /* 微信客户端API */
    private IWXAPI wxApi;
    /* 微信支付开始标识 */
    public static boolean wxPayStarted = false;
    /* 阿里支付信息 */
    private String payInfo;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_hui_yuan);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        menuText = (TextView) findViewById(R.id.tv_toolbar_menu);
        menuText.setText("会员说明");
        toolbar.setTitle("");
        titleText.setText("会员中心");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        payButton = (TextView) findViewById(R.id.tv_ac_huiyuan_pay);
    }

    @Override
    protected void initData() {
        // The WeChat API object is created and registered here, once, before any payment request
        // can use wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WX_APP_ID");
    }

    @Override
    protected void initClick() {
        payButton.setOnClickListener(this);
        menuText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_toolbar_menu:
                    startActivity(new Intent(this, HuiYuanShuoMingActivity.class));
                    break;
                case R.id.tv_ac_huiyuan_pay:
                    // Each tap builds and shows a new pay dialog.
                    showPayDialog();
                    break;
            }
        }
    }

    /**
     * Builds the pay-method dialog. Tapping a row sets payType and swaps the selected and normal
     * icons, the close icon only dismisses, and confirm dismisses and then calls startPay with the
     * current payType.
     */
    private void showPayDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pay_vip_layout, null);
        final ImageView wxIcon = (ImageView) view.findViewById(R.id.iv_wx);
        final ImageView aliIcon = (ImageView) view.findViewById(R.id.iv_ali);
        final ImageView closeIcon = (ImageView) view.findViewById(R.id.iv_pay_close);
        TextView payText = (TextView) view.findViewById(R.id.tv_pay_sure);
        // Dismiss comes first, so the dialog is gone before the loading dialog from startPay
        // appears.
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                /* 开始支付 */
                startPay(payType);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null) {
                    payDialog.dismiss();
                }
            }
        });
        // An empty listener makes the root view consume taps that land outside the rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Selecting WeChat sets payType to 1 and shows the selected icon on the WeChat row only.
        view.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                wxIcon.setImageResource(R.mipmap.btn_selected);
                aliIcon.setImageResource(R.mipmap.btn_normal);
            }
        });
        // Selecting Alipay sets payType to 0 and mirrors the icon swap.
        view.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                aliIcon.setImageResource(R.mipmap.btn_selected);
                wxIcon.setImageResource(R.mipmap.btn_normal);
            }
        });
        // A new PopupDialog replaces the one from any earlier call, so payDialog always refers to
        // the latest dialog.
        payDialog = new PopupDialog(context, view, 50, Gravity.CENTER);
        payDialog.show();
    }

    /**
     * 开始支付选择
     * @param payType 0: 支付宝 1：微信
     */
    private void startPay(final int payType) {
        // When offline, a message dialog is shown and no request or loader is started.
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else {
            // The stored expiration is parsed as epoch milliseconds and compared with the current
            // time. A value that is not numeric makes Long.parseLong throw NumberFormatException.
            // A token that expires exactly now counts as expired.
            long expiration = Long.parseLong(SharedPrefs.getUser(context).getExpiration());
            long now = System.currentTimeMillis();
            if (expiration <= now) {
                DialogUtils.showLoading(context, false);
                // Refreshes the access token using the refresh token under the "Token" scheme, not
                // "Bearer".
                OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        // The new expiration and token are saved before the pay request is issued,
                        // and that request builds its header from SharedPrefs.getUser.
                        SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                        if (payType == 0) {
                            requestAliPay();
                        } else {
                            requestWxPay();
                        }
                    }

                    // If the refresh fails, no payment is attempted, and the loader is closed here
                    // because onAfter below does nothing.
                    @Override
                    public void onFailure(int code, String message) {
                        DialogUtils.dismissLoading();
                        ToastUtils.show(context, message);
                    }

                    // Left empty so the loader stays up until the following pay request finishes
                    // and its own onAfter dismisses it.
                    @Override
                    public void onAfter(int code) {

                    }
                });
            } else {
                // With a valid token, the loader is shown here instead, so both paths hand an open
                // loader to requestAliPay or requestWxPay.
                DialogUtils.showLoading(context, false);
                if (payType == 0) {
                    requestAliPay();
                } else {
                    requestWxPay();
                }
            }
        }
    }

    /**
     * 请求微信支付
     */
    private void requestWxPay() {
        // Creates a WeChat membership order on the server. The request has no form parameters, and
        // its JSON reply holds the fields needed to start payment.
        OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + "/rest/api/wxpay/vipOrderDeposit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                WechatPayVO wechatPayVO = JSON.parseObject(response, WechatPayVO.class);
                // An empty sign means the server returned no order that can be paid, so only a
                // toast is shown.
                if (TextUtils.isEmpty(wechatPayVO.getSign())) {
                    Toast.makeText(context, "无法支付", Toast.LENGTH_SHORT).show();
                } else {
                    /* 能否用微信支付 */
                    if (wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                        // The request is sent only when the installed WeChat client reports pay
                        // support, and the flag is set only after sendReq has been called.
                        sendWxPayRequest(wechatPayVO);
                        // Public static, so any class in the process can check whether a WeChat
                        // payment was launched from here.
                        wxPayStarted = true;
                    } else {
                        ToastUtils.show(context, "当前微信版本不支持支付");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(context, message);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 使用微信支付服务
     * @param wechatPayVO 微信支付信息
     */
    private void sendWxPayRequest(WechatPayVO wechatPayVO) {
        /* 将服务器返回json数据转换成微信客户端SDK对应的请求参数 */
        PayReq req = new PayReq();
        // Each server field is copied one-to-one into PayReq, and sendReq then passes the request
        // to the WeChat client.
        req.appId = wechatPayVO.getAppid();
        req.partnerId = wechatPayVO.getPartnerid();
        req.prepayId = wechatPayVO.getPrepayid();
        req.packageValue = wechatPayVO.getPackageValue();
        req.nonceStr = wechatPayVO.getNoncestr();
        req.timeStamp = wechatPayVO.getTimestamp();
        req.sign = wechatPayVO.getSign();
        /* 调用微信提供的支付服务 */
        wxApi.sendReq(req);
    }

    /**
     * 请求阿里支付
     */
    private void requestAliPay() {
        // Creates an Alipay membership order and expects a signed order string in the reply under
        // the key "singnedPayStr".
        OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + "/rest/api/alipay/vipOrderDeposit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if the key is missing. The catch below
                    // handles that case with the same toast as an empty string.
                    String payStr = jsonObject.getString("singnedPayStr");
                    if (payStr.equals("")) {
                        ToastUtils.show(context, "无法支付");
                    } else {
                        startAliPaySdk(payStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "无法支付");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(context, message);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 使用阿里支付服务
     * @param aliPayStr 支付宝支付信息
     */
    private void startAliPaySdk(String aliPayStr) {
        // Stored in a field so the worker runnable below can read it.
        payInfo = aliPayStr;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay does not return until the Alipay flow ends, so it runs on the
                // separate thread started below rather than on the UI thread.
                PayTask alipay = new PayTask(HuiYuanActivity.this);
                String result = alipay.pay(payInfo, true);
                Log.i("msp", result);

                // The raw result string goes through payHandler, so handling it, which touches
                // views and finishes the activity, happens on the handler's thread.
                Message message = new Message();
                message.what = WHAT_ALI_PAY_RESULT;
                message.obj = result;
                payHandler.sendMessage(message);
            }
        };

        /* 在子线程中调用支付 */
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 阿里支付完成回调handler
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // handleMessage runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ALI_PAY_RESULT:
                    // PayResult splits the raw Alipay result string into its result and
                    // resultStatus parts.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(context, "支付成功");
                        // Sets the local membership expiry to the same month and day three years
                        // ahead, formatted as yyyy-MM-dd.
                        long now = System.currentTimeMillis();
                        String vipTime = TimeUtil.formatMillis(now, "yyyy-MM-dd");
                        String year = TimeUtil.formatMillis(now, "yyyy");
                        // The four-digit year in the formatted date is replaced by that year plus
                        // 3, parsed with Integer.parseInt.
                        vipTime = vipTime.replace(year, (Integer.parseInt(year) + 3) + "");
                        SharedPrefs.saveString(getApplicationContext(), "vipTime", vipTime);
                        // Saved through the application context, together with the new expiry
                        // date.
                        SharedPrefs.saveString(getApplicationContext(), "isVip", "1");
                        // The caller receives result code 10 as its signal that membership was
                        // bought.
                        setResult(10);
                        finish();
                    } else {
                        // Any status other than 9000, including a cancelled payment, only shows
                        // the failure toast, and the screen stays open.
                        ToastUtils.show(context, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
