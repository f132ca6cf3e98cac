/*
 * Shows the user's hardware deposit and lets them pay it through Alipay or WeChat Pay, or ask for
 * it back. Every server action follows the same chain. First a network check, then a token refresh
 * only if the stored expiration has passed, then the real request. A loading dialog is shown at
 * the start and dismissed by whichever callback ends the chain. onResume reloads the account each
 * time, and the fetched state string ("0" or "1") drives both the labels and what the single
 * action button does. Alipay runs on a worker thread and returns its result through payHandler,
 * which reloads the deposit only while the activity is not paused.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.pay.PayResult;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.BottomPopupWindow;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.WechatPayVO;
import trip.lebian.com.frogtrip.vo.ZuChePocketAccountInfo;
import trip.lebian.com.frogtrip.vo.ZuChePocketVo;

public class ChezhuYajinActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    /**
     * Kept so the anonymous callbacks and the handler can reach the activity as a Context without
     * qualifying this.
     */
    private Context context = this;
    private TextView titleView;
    private TextView moneyText;
    private TextView depositLabel;
    private TextView goButton;
    private View coverView;
    private TextView detailText;
    /**
     * Filled from getDeviceDeposit in fetchDepositAccount and shown by updateDepositView through
     * string concatenation, so 299 appears as "299.0".
     */
    private float depositAmount;
    /**
     * Stays null until the first fetch that returns an account, so onClick does nothing before
     * then because both checks compare against literals. requestRefund also sets it to "0"
     * directly.
     */
    private String depositState;
    /**
     * Set false in onResume and true in onPause; payHandler reads it to decide whether to reload
     * after an Alipay result.
     */
    public boolean paused;
    /**
     * This class only ever sets it to true, once a WeChat pay request has been handed to the
     * WeChat app.
     */
    public static boolean hasPaid = false;
    /**
     * Created and registered in initData; payWithWechat needs it both for the version check and
     * for sending the request.
     */
    private IWXAPI wxApi;
    /**
     * The what code that the Alipay worker thread puts on its message and that payHandler switches
     * on.
     */
    private static final int PAY_MESSAGE = 1;
    /**
     * Holds the signed order string so the worker Runnable can read it after startAlipayPay
     * returns.
     */
    private String alipayPayString;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_chezhu_yajin);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("硬件押金");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);
        depositLabel = (TextView) findViewById(R.id.tv_detail);
        detailText = (TextView) findViewById(R.id.tvdetail);
        moneyText = (TextView) findViewById(R.id.tv_ac_chezhupocket_money);
        goButton = (TextView) findViewById(R.id.tv_ac_chezhupocket_go);
        coverView = findViewById(R.id.cover_view);
    }

    @Override
    protected void initData() {
        // Must run before any payment is started, since payWithWechat and sendWechatPayRequest use
        // wxApi without a null check.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Reloading on every resume also picks up a deposit change made while another app, such as
        // a payment app, was in front.
        refreshAndLoadDeposit();
    }

    /**
     * Loads the deposit state, refreshing the access token first if needed. The refresh path shows
     * the same loading dialog as the direct path, so fetchDepositAccount always runs with the
     * dialog up.
     */
    private void refreshAndLoadDeposit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }

        long nowTime = System.currentTimeMillis();
        // The stored expiration is a string of epoch milliseconds, matched against
        // currentTimeMillis. A value that is not numeric makes Long.parseLong throw
        // NumberFormatException.
        long experisTime = Long.parseLong(SharedPrefs.loadUser(context).getExpiration());
        // Uses <=, so a token whose expiration equals the current millisecond is treated as
        // expired and refreshed.
        if (experisTime <= nowTime) {
            // The loading dialog stays up through the refresh. It is dismissed in onAfter or
            // onError of the account request, or when the refresh itself fails.
            DialogUtils.showLoading(context, false);
            // The refresh call sends the refresh token with the "Token " scheme, while the API
            // calls send the access token with "Bearer ".
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO vo = JSON.parseObject(response, LoginVO.class);
                    // The new expiration and access token are saved before fetchDepositAccount
                    // runs, so its Authorization header is built after the save.
                    SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                    SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                    fetchDepositAccount();
                }

                @Override
                public void onFailure(int code, String response) {
                    DialogUtils.dismissLoading();
                    ToastUtils.showToast(context, response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int code) {

                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            fetchDepositAccount();
        }
    }

    /**
     * Reads the account and stores the deposit amount and the paid flag. The loading dialog is
     * closed in onAfter, or in onError if the request fails.
     */
    private void fetchDepositAccount() {
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/account/get")
                .addHeader("Authorization","Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty body returns before parsing and leaves the view and
                        // depositState as they were.
                        if (response.isEmpty()) {
                            return;
                        }
                        ZuChePocketVo vo = JSON.parseObject(response, ZuChePocketVo.class);
                        if (vo == null) {
                            return;
                        }

                        // The amount is stored even when no account object comes back, but the
                        // view only changes when an account is present.
                        depositAmount = (float) vo.getDeviceDeposit();
                        ZuChePocketAccountInfo accountInfo = vo.getAccount();
                        if (accountInfo != null) {
                            // Turns the flag into its string form so onClick and updateDepositView
                            // can compare it with "0" and "1".
                            depositState = "" + accountInfo.getEnoughDeviceDeposite();
                            updateDepositView(depositState);
                        }
                    }

                    @Override
                    public void onFailure(int code, String response) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onAfter(int code) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * "0" puts the amount in the label, sets moneyText to 0.00 and offers payment. Any other value
     * shows the amount in moneyText and offers a refund. The argument is never null here, because
     * both callers pass a concatenated string or a literal.
     */
    private void updateDepositView(String deposit) {
        if (deposit.equals("0")) {
            depositLabel.setText("硬件押金" + depositAmount + "元");
            goButton.setText("交押金");
            moneyText.setText("0.00");
            detailText.setText(R.string.string_chezhuyajin0);
        } else {
            depositLabel.setText("硬件押金(元)");
            goButton.setText("退押金");
            moneyText.setText("" + depositAmount);
            detailText.setText(R.string.string_chezhuyajin1);
        }
    }

    @Override
    protected void initClick() {
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The only id handled is the action button; other views fall through the switch.
        switch (v.getId()) {
            case R.id.tv_ac_chezhupocket_go:
                // State "0" opens a bottom sheet with two options. tv_bottom_man starts Alipay
                // (payDeposit(0)) and tv_bottom_nv starts WeChat Pay (payDeposit(1)).
                if ("0".equals(depositState)) {
                    View view = View.inflate(context, R.layout.bottom_selected_pay, null);
                    TextView man = (TextView) view.findViewById(R.id.tv_bottom_man);
                    TextView nv = (TextView) view.findViewById(R.id.tv_bottom_nv);
                    BottomPopupWindow popupWindow = new BottomPopupWindow(this, view, this);
                    popupWindow.showAtBottom();
                    // The dim cover is shown with the sheet; this activity is passed as its
                    // dismiss listener, and onDismiss hides the cover again.
                    coverView.setVisibility(View.VISIBLE);
                    man.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The payment chain starts before the sheet closes; payDeposit shows
                            // its own loading dialog.
                            payDeposit(0);
                            popupWindow.dismiss();
                        }
                    });
                    nv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payDeposit(1);
                            popupWindow.dismiss();
                        }
                    });
                } else if ("1".equals(depositState)) {
                    showRefundDialog(this);
                }
                break;
        }
    }

    /**
     * Builds a centred confirmation dialog. Tapping the cover or the no button closes it; the yes
     * button starts the refund chain and then closes it.
     */
    private void showRefundDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        //无标题
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_tuiyajin, null);
        TextView title = (TextView) view.findViewById(R.id.tv);
        title.setText("退押金后您将无法继续共享车辆");
        TextView yes = (TextView) view.findViewById(R.id.tv_dialog_tuiyajin_yes);
        yes.setText("退押金");
        TextView no = (TextView) view.findViewById(R.id.tv_dialog_tuiyajin_no);
        View cover = view.findViewById(R.id.view_cover);

        // Tapping the cover behaves like cancel, in addition to setCancelable(true) for the back
        // key.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退押金网络请求

                refreshAndRefund();
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Same network check and token refresh as refreshAndLoadDeposit, but the chain ends in
     * requestRefund.
     */
    private void refreshAndRefund() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }

        long nowTime = System.currentTimeMillis();
        long experisTime = Long.parseLong(SharedPrefs.loadUser(context).getExpiration());
        if (experisTime <= nowTime) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO vo = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                    SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                    requestRefund();
                }

                @Override
                public void onFailure(int code, String response) {
                    DialogUtils.dismissLoading();
                    ToastUtils.showToast(context, response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int code) {

                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            requestRefund();
        }
    }

    /**
     * Asks the server to return the device deposit. On success it switches the screen back to the
     * unpaid layout locally instead of fetching the account again.
     */
    private void requestRefund() {
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/account/withdrawDeviceDeposit")
                .addHeader("Authorization","Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtils.showToast(context, "信息已提交，我们会尽快安排工作人员拆除硬件并退款");
                        // The view is updated with "0" and depositState is then set to match, so
                        // the next button tap offers payment again.
                        updateDepositView("0");
                        depositState = "0";
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        ToastUtils.showToast(context, response);
                    }

                    @Override
                    public void onAfter(int code) {
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        DialogUtils.dismissLoading();
                    }
                });
    }


    /**
     * Pay type 0 goes to Alipay and any other value to WeChat Pay. This holds both after a token
     * refresh and when the token is still valid. The order request's onAfter dismisses the loading
     * dialog shown here.
     */
    private void payDeposit(final int payType) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }

        long nowTime = System.currentTimeMillis();
        long experisTime = Long.parseLong(SharedPrefs.loadUser(this).getExpiration());
        if (experisTime <= nowTime) {
            DialogUtils.showLoading(this, false);
            OkHttpUtils.get()
                    .tag(this)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(this).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO vo = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.saveString(ChezhuYajinActivity.this, "expiration", "" + vo.getAccessToken().getExpiration());
                    SharedPrefs.saveString(ChezhuYajinActivity.this, "token", vo.getAccessToken().getValue());
                    if (payType == 0) {
                        payWithAlipay();
                    } else {
                        payWithWechat();
                    }
                }

                @Override
                public void onFailure(int code, String response) {
                    DialogUtils.dismissLoading();
                    ToastUtils.showToast(ChezhuYajinActivity.this, response);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int code) {

                }
            });
        } else {
            DialogUtils.showLoading(this, false);
            if (payType == 0) {
                payWithAlipay();
            } else {
                payWithWechat();
            }
        }
    }

    /**
     * Asks the server for a signed WeChat prepay order and hands it to the WeChat app. The loading
     * dialog is dismissed in onAfter.
     */
    private void payWithWechat() {
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/wxpay/orderDeviceDeposit")
                .addHeader("Authorization","Bearer " + SharedPrefs.loadUser(this).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                WechatPayVO vo = JSON.parseObject(response, WechatPayVO.class);
                // An empty signature from the server means no usable order, so the user gets a
                // toast and no request is sent.
                if (vo.getSign().equals("")) {
                    Toast.makeText(ChezhuYajinActivity.this, "无法支付", Toast.LENGTH_SHORT).show();
                    return;
                }
                int payState = wxApi.getWXAppSupportAPI();
                // The installed WeChat must report an API level at least PAY_SUPPORTED_SDK_INT; an
                // older one gets a toast instead of a pay request.
                if (payState >= Build.PAY_SUPPORTED_SDK_INT) {
                    sendWechatPayRequest(vo);
                    // Set once the request is handed to WeChat, before any payment outcome is
                    // known.
                    hasPaid = true;
                } else {
                    ToastUtils.showToast(ChezhuYajinActivity.this, "当前微信版本不支持支付");
                }
            }

            @Override
            public void onFailure(int code, String response) {
                ToastUtils.showToast(ChezhuYajinActivity.this, response);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Copies each server-signed field one to one into the SDK request; the server's signature
     * covers these values, so none of them can be changed on the client.
     */
    private void sendWechatPayRequest(WechatPayVO vo) {
        PayReq req = new PayReq();
        req.appId = vo.getAppid();
        req.partnerId = vo.getPartnerid();
        req.prepayId = vo.getPrepayid();
        req.packageValue = vo.getPackageValue();
        req.nonceStr = vo.getNoncestr();
        req.timeStamp = vo.getTimestamp();
        req.sign = vo.getSign();
        wxApi.sendReq(req);
    }

    /**
     * Asks the server for a signed Alipay order string and passes it to startAlipayPay. An empty
     * string or a body that cannot be parsed is shown to the user as a failed payment.
     */
    private void payWithAlipay() {
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/alipay/orderDeviceDeposit")
                .addHeader("Authorization","Bearer " + SharedPrefs.loadUser(this).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing key throws JSONException, which is logged and reported to the
                    // user as a failed payment.
                    String singnedPayString = json.getString("singnedPayStr");
                    // An empty signed string means the server created no payable order.
                    if (singnedPayString.equals("")) {
                        ToastUtils.showToast(ChezhuYajinActivity.this, "无法支付");
                        return;
                    }
                    startAlipayPay(singnedPayString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ChezhuYajinActivity.this, "无法支付");
                }
            }

            @Override
            public void onFailure(int code, String response) {
                ToastUtils.showToast(ChezhuYajinActivity.this, response);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result comes
     * back to the main thread as a PAY_MESSAGE through payHandler.
     */
    private void startAlipayPay(String payString) {
        alipayPayString = payString;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ChezhuYajinActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(alipayPayString, true);
                Log.i("msp", result);

                // UI work must not run on this worker thread, so the raw result string travels in
                // msg.obj to payHandler.
                Message msg = new Message();
                msg.what = PAY_MESSAGE;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_MESSAGE: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(context, "充值成功");
                        // If the activity is paused, the reload is skipped because onResume will
                        // load the deposit anyway.
                        if (!paused) {
                            Log.e(TAG, "handleMessage: ");
                            refreshAndLoadDeposit();
                        }
                    } else {
                        ToastUtils.showToast(context, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onDismiss() {
        coverView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Runs for every key press, not only back, and sets result code 104 with the current
        // depositState (possibly null) under "status" before the default handling.
        Intent intent = new Intent();
        intent.putExtra("status", depositState);
        setResult(104,intent);
        return super.onKeyDown(keyCode, event);
    }

}
