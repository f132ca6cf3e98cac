/*
 * Shows the user's rental deposit and lets them top it up, make up a shortfall, or ask for a
 * refund. Each time the screen resumes, refreshTokenAndLoad checks the stored access-token expiry
 * and refreshes the token if needed. It then calls loadAccount, which fetches the account and
 * passes it to showDeposit to pick which buttons are visible. Paying goes through payByType, which
 * after the same token check asks the server for Alipay or WeChat pay parameters and hands them to
 * that SDK; Alipay's result returns through payHandler on the main thread. A refund passes a
 * confirm dialog, the token check and submitWithdraw, which sets refundSubmitted.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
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
import trip.lebian.com.frogtrip.vo.ZuChePocketVo;

/**
 * 押金管理页
 */
public class CashActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    /**
     * The what code for messages posted by startAlipay's background thread and matched in
     * payHandler.
     */
    private static final int MSG_PAY = 1;
    private TextView tvTitle, tvMenu;
    private Context context = this;
    private TextView tvTotal, tvDetail, tvRefundFirst, tvRefundSecond, tvSupplement, tvTopUp, tvCashAmount;
    /**
     * Both are overwritten by showDeposit from the bundle built in loadAccount: deposit is the
     * account's held deposit, payable is the top-level deposit field of the account response.
     */
    private double deposit, payable;
    private RelativeLayout layoutSupplement, layoutTopUp;
    private View coverView; // 弹出popupWindow时显示的遮罩
    private float scale;
    private IWXAPI wxApi; // 微信支付api
    private String payInfo; // 支付宝支付服务器返回参数
    private double payAmount;
    private Bundle savedBundle;

    private boolean refundSubmitted = false; // 是否发起过退款申请，申请过则返回时设置结果码
    /**
     * Set in onPause and cleared in onResume; payHandler reads it to avoid reloading while another
     * screen is in front.
     */
    private boolean paused;
    /**
     * Static, so it outlives this activity instance; set true once a WeChat request has been
     * handed off and never reset within this class.
     */
    public static boolean wechatPaid = false;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_cash);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
        // Created and registered once here, before wechatPay checks its supported API level and
        // sendWechatPay sends requests through it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvMenu = (TextView) findViewById(R.id.tv_toolbar_menu);
        tvMenu.setText("明细");
        toolbar.setTitle("");
        tvTitle.setText("押金");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 104 is set on toolbar back only after a refund request has succeeded
                // in this session; otherwise the activity finishes with no result set here.
                if (refundSubmitted)
                    setResult(104);
                finish();
            }
        });
        tvTotal = (TextView) findViewById(R.id.tv_ac_cash_totle);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvRefundFirst = (TextView) findViewById(R.id.tv_ac_cash_tui1);
        tvRefundSecond = (TextView) findViewById(R.id.tv_ac_cash_tui2);
        tvSupplement = (TextView) findViewById(R.id.tv_ac_cash_bu);
        tvTopUp = (TextView) findViewById(R.id.tv_ac_cash_chong);
        tvCashAmount = (TextView) findViewById(R.id.tv_cash2);
        layoutSupplement = (RelativeLayout) findViewById(R.id.rl_ac_cash_bu);
        layoutTopUp = (RelativeLayout) findViewById(R.id.rl_ac_cash_chong);
        coverView = findViewById(R.id.cover_view);
    }

    @Override
    protected void initData() {
    }

    /**
     * A null bundle changes nothing. Type 1 (enoughDeposit from the account) shows only the refund
     * button; any other type hides refund and shows top-up when the deposit is exactly 0, or
     * supplement otherwise.
     */
    public void showDeposit(Bundle bundle) {
        if (bundle != null) {
            deposit = bundle.getDouble("dill");
            payable = bundle.getDouble("yingfu");
            int type = bundle.getInt("type");
            tvTotal.setText("" + deposit);
            if (type == 1) {
                tvDetail.setText("我的押金（元）");
                // "%.2f" keeps trailing zeros here, so 99.5 shows as 99.50, unlike the other
                // branch, which prints the parsed double.
                tvTotal.setText(String.format("%.2f", deposit));
                tvRefundFirst.setVisibility(View.VISIBLE);
                layoutTopUp.setVisibility(View.GONE);
                layoutSupplement.setVisibility(View.GONE);
            } else {
                // Each amount is rounded through format and parse before adding, e.g. deposit 99.5
                // and payable 100.5 become 99.5 and 100.5 again, summing to 200.0, so the label
                // reads 用车押金200.0元 and tvTotal below shows 99.5.
                tvDetail.setText("用车押金" + (Double.parseDouble(String.format("%.2f", deposit)) + Double.parseDouble(String.format("%.2f", payable))) + "元");
                tvTotal.setText("" + Double.parseDouble(String.format("%.2f", deposit)));
                // Exact comparison: only a deposit of exactly 0 leads to the top-up layout; any
                // other value, including negatives, shows supplement.
                if (deposit == 0) {
                    tvRefundFirst.setVisibility(View.GONE);
                    layoutTopUp.setVisibility(View.VISIBLE);
                    layoutSupplement.setVisibility(View.GONE);
                } else {
                    tvRefundFirst.setVisibility(View.GONE);
                    layoutTopUp.setVisibility(View.GONE);
                    layoutSupplement.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void refreshTokenAndLoad() {
        // Without a network no dialog is opened and nothing is loaded; the deposit display keeps
        // its previous values.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        // The expiry is stored as a millisecond timestamp string; an expiry equal to the current
        // time already counts as expired and triggers a refresh first.
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // This loading dialog stays open through loadAccount, whose onAfter or onError closes
            // it.
            DialogUtils.showLoading(context, false);
            // The refresh call authenticates with the refresh token under the "Token" scheme,
            // while every account and payment call uses the access token under "Bearer".
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    // Saved before loadAccount runs, because loadAccount reads the token back
                    // through SharedPrefs.loadUser when building its header.
                    SharedPrefs.saveString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                    loadAccount();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    DialogUtils.dismissLoading();
                    ToastUtils.show(context, errorMsg);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    DialogUtils.dismissLoading();
                }

                // Left empty so this callback does not close the loading dialog that loadAccount
                // still needs open.
                @Override
                public void onAfter(int code) {
                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            loadAccount();
        }
    }

    @Override
    protected void initClick() {
        // Each of these views routes into onClick below, which dispatches on the view id.
        tvRefundFirst.setOnClickListener(this);
        tvRefundSecond.setOnClickListener(this);
        tvSupplement.setOnClickListener(this);
        tvTopUp.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        switch (view.getId()) {
            // Both refund buttons lead to the same confirm dialog.
            case R.id.tv_ac_cash_tui1:
            case R.id.tv_ac_cash_tui2:
                showRefundDialog(this);
                break;
            case R.id.tv_ac_cash_chong:
                // Top-up and supplement build the same bottom sheet: the first option passes 0
                // (Alipay) and the second 1 (WeChat) to payByType.
                View topUpPopupView = View.inflate(context, R.layout.bottom_selected_pay, null);
                TextView alipayBooker = (TextView) topUpPopupView.findViewById(R.id.tv_bottom_man);
                TextView wechatPayer = (TextView) topUpPopupView.findViewById(R.id.tv_bottom_nv);

                // The activity is passed as the third argument; its onDismiss hides the cover view
                // shown just below.
                final BottomPopupWindow topUpPopupWindow = new BottomPopupWindow(context, topUpPopupView, this);

                topUpPopupWindow.showAtBottom();
                coverView.setVisibility(View.VISIBLE);

                alipayBooker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payByType(0);
                        // The popup closes right after payByType starts its asynchronous request,
                        // so the loading dialog replaces it.
                        topUpPopupWindow.dismiss();
                    }
                });

                wechatPayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payByType(1);
                        topUpPopupWindow.dismiss();
                    }
                });
                break;
            // Uses the same flow and endpoints as top-up; the client sends no amount, so which
            // amount is charged is decided by the server.
            case R.id.tv_ac_cash_bu:
                View dismissPopupView = View.inflate(context, R.layout.bottom_selected_pay, null);
                TextView alipay = (TextView) dismissPopupView.findViewById(R.id.tv_bottom_man);
                TextView wechatPay = (TextView) dismissPopupView.findViewById(R.id.tv_bottom_nv);
                final BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(context, dismissPopupView, this);
                bottomPopupWindow.showAtBottom();
                coverView.setVisibility(View.VISIBLE);

                alipay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payByType(0);
                        bottomPopupWindow.dismiss();
                    }
                });

                wechatPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payByType(1);
                        bottomPopupWindow.dismiss();
                    }
                });
                break;
            case R.id.tv_toolbar_menu:
                // Opens the deposit log page; returning from it triggers onResume and a fresh
                // load.
                startActivity(new Intent(this, PocketLogActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Reloads on every resume, covering the first open as well as returns from WeChat, Alipay
        // or the log page.
        refreshTokenAndLoad();
    }

    /**
     * 退押金
     *
     * @param context 上下文
     */
    private void showRefundDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        // requestFeature must be called before setContentView below, otherwise Android throws when
        // the content is already set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 去标题
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tuiyajin, null);
        TextView yes = (TextView) view.findViewById(R.id.tv_dialog_tuiyajin_yes);
        TextView no = (TextView) view.findViewById(R.id.tv_dialog_tuiyajin_no);
        // Tapping the dim cover inside the dialog layout dismisses it like the "no" button.
        view.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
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
                // The dialog closes immediately; the outcome of the refund arrives later as a
                // toast and a reloaded display.
                refreshTokenAndRefund();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        window.setAttributes(wl);
        dialog.show();
    }

    /**
     * 判断token是否过期，然后申请退款
     */
    private void refreshTokenAndRefund() {
        // Same token check and refresh as refreshTokenAndLoad, but it ends in submitWithdraw
        // instead of loadAccount.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.saveString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                    submitWithdraw();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    DialogUtils.dismissLoading();
                    ToastUtils.show(context, errorMsg);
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
            submitWithdraw();
        }
    }

    /**
     * 提交退押金申请
     */
    private void submitWithdraw() {
        // A GET with no body; the server decides what is refunded. On success the display is
        // reloaded so the buttons reflect the new deposit.
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/account/withdrawDeposit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Marks the session so the toolbar back button sets result code 104.
                refundSubmitted = true;
                ToastUtils.showToast(CashActivity.this, "信息已提交，十五个工作日内到账");
                loadAccount();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ToastUtils.show(CashActivity.this, errorMsg);
            }

            @Override
            public void onAfter(int code) {
                // The loading dialog opened by refreshTokenAndRefund is closed here and in
                // onError.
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
     * 根据支付方式获取支付参数
     *
     * @param payType 支付方式
     */
    private void payByType(final int payType) {
        // payType 0 selects Alipay; any other value selects WeChat.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.saveString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                    // Token saved first, so the pay call reads the new access token.
                    if (payType == 0)
                        alipayPay();
                    else
                        wechatPay();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    DialogUtils.dismissLoading();
                    ToastUtils.show(context, errorMsg);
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
            if (payType == 0)
                alipayPay();
            else
                wechatPay();
        }
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // The server creates a deposit order and returns WeChat parameters; onAfter closes the
        // loading dialog whether or not payment starts.
        OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + "/rest/api/wxpay/orderDeposit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                WechatPayVO wechatPayVO = JSON.parseObject(response, WechatPayVO.class);
                // A response with an empty sign is treated as unusable and nothing is sent to
                // WeChat.
                if (TextUtils.isEmpty(wechatPayVO.getSign())) {
                    Toast.makeText(CashActivity.this, "无法支付", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The installed WeChat's supported API level is compared with this fixed
                // threshold; below it the payment is not attempted.
                if (wxApi.getWXAppSupportAPI() >= 570425345) {
                    sendWechatPay(wechatPayVO);
                    // Set when the request is handed to WeChat, not when payment succeeds;
                    // WeChat's reply does not come back through this class.
                    wechatPaid = true;
                } else {
                    ToastUtils.show(context, "当前微信版本不支持支付");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ToastUtils.show(context, errorMsg);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 提交微信支付
     *
     * @param wechatPayVO 微信支付参数
     */
    private void sendWechatPay(WechatPayVO wechatPayVO) {
        // Copies each server field one-for-one into the SDK request; if any is wrong, WeChat is
        // left to reject the payment.
        PayReq request = new PayReq();
        request.appId = wechatPayVO.getAppid();
        request.partnerId = wechatPayVO.getPartnerid();
        request.prepayId = wechatPayVO.getPrepayid();
        request.packageValue = wechatPayVO.getPackageValue();
        request.nonceStr = wechatPayVO.getNoncestr();
        request.timeStamp = wechatPayVO.getTimestamp();
        request.sign = wechatPayVO.getSign();
        wxApi.sendReq(request);
    }

    /**
     * 支付宝支付
     */
    private void alipayPay() {
        OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + "/rest/api/alipay/orderDeposit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when the key is missing, which the catch
                    // below reports as a payment that cannot be made.
                    String payInfo = jsonObject.getString("singnedPayStr");
                    if (payInfo.equals("")) {
                        ToastUtils.show(context, "无法支付");
                        return;
                    }
                    startAlipay(payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "无法支付");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ToastUtils.show(context, errorMsg);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });

    }

    /**
     * 支付宝支付
     *
     * @param payInfo 服务器返回支付参数
     */
    private void startAlipay(String payInfo) {
        // Stored in the field because the runnable reads CashActivity.this.payInfo, not the
        // parameter.
        this.payInfo = payInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until Alipay returns, so it runs on a new thread rather than
                // the main thread.
                PayTask alipay = new PayTask(CashActivity.this);
                String result = alipay.pay(CashActivity.this.payInfo, true);
                Log.i("msp", result);
                Message msg = new Message();
                msg.what = MSG_PAY;
                msg.obj = result;
                // The raw result goes to payHandler, which runs on the main thread, so the toasts
                // and reload happen there.
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onDismiss() {
        // Hides the cover view shown when a pay-choice popup opened.
        coverView.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功，成功后刷新押金信息
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(context, "充值成功");
                        // While paused, the reload is skipped because onResume will reload anyway
                        // when the screen returns.
                        if (!paused) {
                            Log.e(TAG, "handleMessage: ");
                            refreshTokenAndLoad();
                        }
                    } else
                        ToastUtils.showToast(context, "支付失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press sets result code 104, whether or not a refund was submitted, unlike the
        // toolbar back button.
        setResult(104);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by payHandler to decide whether to reload after an Alipay result.
        paused = true;
    }

    private void loadAccount() {
        // Fetches the account and repacks it under the same bundle keys showDeposit reads.
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/account/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty body, or one that parses to null, leaves the current display unchanged.
                if (!response.isEmpty()) {
                    ZuChePocketVo zuChePocketVo = JSON.parseObject(response, ZuChePocketVo.class);
                    if (zuChePocketVo != null) {
                        // payable comes from the top-level deposit field and deposit from the
                        // nested account; enoughDeposit becomes the type that chooses the layout.
                        payable = zuChePocketVo.getDeposit();
                        double balance = zuChePocketVo.getAccount().getBalance();
                        deposit = zuChePocketVo.getAccount().getDeposit();
                        int enoughDeposit = zuChePocketVo.getAccount().getEnoughDeposit();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("dill", deposit); // 押金
                        bundle.putDouble("yingfu", payable);
                        bundle.putInt("type", enoughDeposit);
                        showDeposit(bundle);
                    }
                }
            }

            // Failures show nothing here; onAfter still closes the loading dialog.
            @Override
            public void onFailure(int code, String errorMsg) {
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
}
