/*
 * Lets a user pick one of six fixed recharge amounts, shows the base, bonus and total for that
 * amount, and pays it through Alipay or WeChat. initView gathers the six amount views into
 * amountViews, and initData preselects the 100 view and builds the terms link. onClick routes
 * amount taps to selectAmount, which keeps at most one view highlighted and tracks it in
 * selectedViewId and selectedLabels. The recharge button opens a bottom popup whose two choices
 * call startPay, which first refreshes the access token if its stored expiration has passed and
 * then posts the amount to the server. An Alipay order string is paid on a worker thread whose
 * result comes back to payHandler on the main thread, while a WeChat order is handed to the WeChat
 * app and recorded in the static wechatPayStarted flag.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.WebActivity;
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

//充值页面
public class RechargeActivity extends BaseActivity {
    /* 微信支付标记 */
    public static boolean wechatPayStarted = false;

    /**
     * Holds this activity so the anonymous callbacks below can pass it to toasts, dialogs and
     * SharedPrefs.
     */
    private Context context = this;
    private TextView titleText, rechargeButton, detailText, baseAmountText, bonusText, totalText;
    private TextView amount100View, amount200View, amount300View, amount500View, amount800View, amount1000View;
    /**
     * Filled by initView in the order 100, 200, 300, 500, 800, 1000; initData walks it to give
     * every amount view its starting tag and style.
     */
    private List<TextView> amountViews = new ArrayList<>();
    private BottomPopupWindow paymentPopup;
    /**
     * Holds the trimmed text of the selected view; selectAmount always removes index 0 before it
     * adds, so the size stays 0 or 1.
     */
    private List<String> selectedLabels = new ArrayList<>();
    /**
     * Id of the highlighted amount view, or -1 when none is selected; the recharge button refuses
     * to pay at -1, and onClick then blanks the summary texts.
     */
    private int selectedViewId = -1;
    /**
     * Amount sent to the server; it starts at 100 to match the view preselected in initData and is
     * changed only by amount taps, so a deselect keeps the old value while payment is blocked.
     */
    private int selectedAmount = 100;

    /* 支付宝支付字符串 */
    private String payString;

    /* 报文中的常量 */
    private static final int MSG_PAY_RESULT = 1;

    /* 微信支付 */
    private IWXAPI wxApi;

    /* 支付回调 */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        // Created on the main thread, so it runs there and can show toasts for the result that
        // startAlipay's worker thread posts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // msg.obj is the raw string returned by PayTask.pay; only its parsed
                    // resultStatus is used here.
                    PayResult pr = new PayResult((String) msg.obj);

                    pr.getResult();
                    // Only the exact status "9000" counts as success; any other status, including
                    // null, which TextUtils.equals accepts, shows the failure toast.
                    String resultStatus = pr.getResultStatus();

                    /* 判断支付状态 */
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(context, "支付成功");
                    } else {
                        ToastUtils.show(context, "支付失败");
                    }

                    break;
            }
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_recharge);
        // Tints the status bar after the layout is set, using the statusColor resource.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // The toolbar's own title is blanked so that only the custom title TextView shows the page
        // name.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("充值");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        // The recharge button and the terms text; detailText must be found here because
        // setupTermsLink reads it during initData.
        rechargeButton = (TextView) findViewById(R.id.tv_ac_recharge_recharge);
        detailText = (TextView) findViewById(R.id.tv_ac_recharge_detail);

        amount100View = (TextView) findViewById(R.id.tv_ac_recharge100);
        amount200View = (TextView) findViewById(R.id.tv_ac_recharge200);
        amount300View = (TextView) findViewById(R.id.tv_ac_recharge300);
        amount500View = (TextView) findViewById(R.id.tv_ac_recharge500);
        amount800View = (TextView) findViewById(R.id.tv_ac_recharge800);
        amount1000View = (TextView) findViewById(R.id.tv_ac_recharge1000);

        baseAmountText = (TextView) findViewById(R.id.tv_ac_recharge_base);
        bonusText = (TextView) findViewById(R.id.tv_ac_recharge_fan);
        totalText = (TextView) findViewById(R.id.tv_ac_recharge_zong);

        // List order matches the amounts in increasing order and is what initData iterates over.
        amountViews.add(amount100View);
        amountViews.add(amount200View);
        amountViews.add(amount300View);
        amountViews.add(amount500View);
        amountViews.add(amount800View);
        amountViews.add(amount1000View);
    }

    @Override
    protected void initData() {
        // The API must be registered before sendReq is called in sendWechatRequest, so this runs
        // once at startup before any payment.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        // Reads detailText, so it depends on initView having run first.
        setupTermsLink();
        // Every view gets a Boolean tag here because onClick unboxes it; only the 100 view starts
        // selected, which also seeds selectedLabels and selectedViewId to match selectedAmount.
        for (int i = 0; i < amountViews.size(); i++) {
            TextView tv = amountViews.get(i);
            if (tv.getId() == R.id.tv_ac_recharge100) {
                tv.setTag(true);
                tv.setBackgroundResource(R.drawable.shape_recharge_yajin);
                tv.setTextColor(getResources().getColor(R.color.colorGreen));
                selectedLabels.add(tv.getText().toString().trim());
                selectedViewId = tv.getId();
            } else {
                tv.setBackgroundResource(R.drawable.shape_recharge_normal);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setTag(false);
            }
        }
    }

    @Override
    protected void initClick() {
        // All seven views share this activity's onClick, which tells them apart by view id.
        rechargeButton.setOnClickListener(this);
        amount100View.setOnClickListener(this);
        amount200View.setOnClickListener(this);
        amount300View.setOnClickListener(this);
        amount500View.setOnClickListener(this);
        amount800View.setOnClickListener(this);
        amount1000View.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_recharge100:
                    // Each amount view's tag must already hold a Boolean (set in initData), or
                    // this cast fails when unboxing. The labels and bonus are cleared after the
                    // switch when this tap deselects the view.
                    selectAmount((boolean) amount100View.getTag(), amount100View, amountViews);
                    // The summary is written even when selectAmount has just deselected the view;
                    // the check after the switch then blanks it.
                    baseAmountText.setText(amount100View.getText().toString());
                    // Bonus and total are fixed per amount, with the total equal to amount plus
                    // bonus: 100 + 10 = 110, 500 + 100 = 600, 1000 + 300 = 1300.
                    bonusText.setText("10元");
                    totalText.setText("110元");
                    selectedAmount = 100;
                    break;
                case R.id.tv_ac_recharge200:
                    selectAmount((boolean) amount200View.getTag(), amount200View, amountViews);
                    baseAmountText.setText(amount200View.getText().toString());
                    bonusText.setText("30元");
                    totalText.setText("230元");
                    selectedAmount = 200;
                    break;
                case R.id.tv_ac_recharge300:
                    selectAmount((boolean) amount300View.getTag(), amount300View, amountViews);
                    baseAmountText.setText(amount300View.getText().toString());
                    bonusText.setText("50元");
                    totalText.setText("350元");
                    selectedAmount = 300;
                    break;
                case R.id.tv_ac_recharge500:
                    selectAmount((boolean) amount500View.getTag(), amount500View, amountViews);
                    baseAmountText.setText(amount500View.getText().toString());
                    bonusText.setText("100元");
                    totalText.setText("600元");
                    selectedAmount = 500;
                    break;
                case R.id.tv_ac_recharge800:
                    selectAmount((boolean) amount800View.getTag(), amount800View, amountViews);
                    baseAmountText.setText(amount800View.getText().toString());
                    bonusText.setText("200元");
                    totalText.setText("1000元");
                    selectedAmount = 800;
                    break;
                case R.id.tv_ac_recharge1000:
                    selectAmount((boolean) amount1000View.getTag(), amount1000View, amountViews);
                    baseAmountText.setText(amount1000View.getText().toString());
                    bonusText.setText("300元");
                    totalText.setText("1300元");
                    selectedAmount = 1000;
                    break;
                case R.id.tv_ac_recharge_recharge:
                    // With nothing selected, a toast is shown and no popup opens; control still
                    // reaches the blanking check below.
                    if (selectedViewId == -1) {
                        ToastUtils.show(context, "请选择充值金额");
                        break;
                    }
                    showPayDialog();
                    break;
            }
            // Runs after every tap, so a tap that deselects the current amount leaves empty base,
            // bonus and total fields.
            if (selectedViewId == -1) {
                baseAmountText.setText("");
                bonusText.setText("");
                totalText.setText("");
            }
        }
    }

    /**
     * isSelect is the tapped view's current tag. An unselected view becomes the single selection;
     * a selected view is deselected only if it is the current one. amountViews is not read.
     */
    public void selectAmount(boolean isSelect, TextView amountView, List<TextView> amountViews) {
        if (!isSelect) {
            // Resets the previous selection by id so that only one view stays green with a true
            // tag.
            if (selectedViewId != -1) {
                ((TextView) findViewById(selectedViewId)).setBackgroundResource(R.drawable.shape_recharge_normal);
                ((TextView) findViewById(selectedViewId)).setTextColor(Color.parseColor("#333333"));
                ((TextView) findViewById(selectedViewId)).setTag(false);
            }
            if (selectedLabels.size() != 0) {
                selectedLabels.remove(0);
            }
            // Highlights the tapped view and records its text and id, so selectedLabels and
            // selectedViewId always describe the same view.
            amountView.setBackgroundResource(R.drawable.shape_recharge_yajin);
            amountView.setTextColor(getResources().getColor(R.color.colorGreen));
            amountView.setTag(true);
            selectedLabels.add(amountView.getText().toString().trim());
            selectedViewId = amountView.getId();
        } else {
            // A view tagged true that is not the current selection is left untouched.
            if (selectedViewId == amountView.getId()) {
                amountView.setTextColor(Color.parseColor("#333333"));
                amountView.setBackgroundResource(R.drawable.shape_recharge_normal);
                if (selectedLabels.size() != 0) {
                    selectedLabels.remove(0);
                }
                amountView.setTag(false);
                selectedViewId = -1;
            }
        }
    }

    private void showPayDialog() {
        // The cover view dims the page while the popup is open; the dismiss listener hides it
        // again, so every way of closing the popup restores the page.
        View v = findViewById(R.id.view_cover);
        v.setVisibility(View.VISIBLE);
        View pView = LayoutInflater.from(this).inflate(R.layout.window_zhifu, null);
        TextView aliPayView = (TextView) pView.findViewById(R.id.tv_zhifu_ali);
        TextView wechatPayView = (TextView) pView.findViewById(R.id.tv_zhifu_wx);

        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payWay 0 means Alipay; startPay treats any other value as WeChat. The popup
                // closes right after the payment starts.
                startPay(selectedAmount, 0);
                paymentPopup.dismiss();
            }
        });

        wechatPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPay(selectedAmount, 1);
                paymentPopup.dismiss();
            }
        });

        // A new popup is built on each recharge tap; the click listeners read the paymentPopup
        // field, which is assigned before either choice can be tapped.
        paymentPopup = new BottomPopupWindow(this, pView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setVisibility(View.INVISIBLE);
            }
        });

        paymentPopup.showAtBottom();
    }

    /**
     * 启动支付
     */
    private void startPay(final int amount, final int payWay) {
        // Without a network, only a message dialog is shown and no loading dialog is opened.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }

        // Expiration is stored as a string of epoch milliseconds; for example, a stored 1000
        // against a current time of 2000 means the token is expired. A null or non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        boolean tokenExpired = Long.parseLong(SharedPrefs.getLoginInfo(context).getExpiration()) <= System.currentTimeMillis();
        if (tokenExpired) {
            // The loading dialog is closed in onAfter of the payment request, or in onFailure if
            // the refresh fails.
            DialogUtils.showLoading(context, false);
            // Refreshes with the stored refresh token, saves the new expiration and access token
            // under the "expiration" and "token" keys, then continues to the chosen payment.
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            if (payWay == 0) {
                                alipayPay(amount);
                            } else {
                                wechatPay(amount);
                            }
                        }

                        @Override
                        public void onFailure(int code, String errorInfo) {
                            // Nothing else will close the loading dialog when the refresh fails,
                            // so it is dismissed here.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, errorInfo);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            // The loading dialog is opened in both branches and stays up until the payment
            // request's onAfter.
            DialogUtils.showLoading(context, false);
            if (payWay == 0) {
                alipayPay(amount);
            } else {
                wechatPay(amount);
            }
        }
    }

    /**
     * 微信支付
     */
    private void wechatPay(int amount) {
        // Posts the amount as a form parameter with the Bearer access token; fastjson maps the
        // response onto WechatPayVO.
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/wxpay/recharge")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken())
                .addParams("amount", amount + "")
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        WechatPayVO wechatPayVO = JSON.parseObject(response, WechatPayVO.class);

                        // An empty or null sign aborts before the WeChat app is involved.
                        if (TextUtils.isEmpty(wechatPayVO.getSign())) {
                            Toast.makeText(RechargeActivity.this, "无法支付", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 微信版本需支持支付接口
                        if (wxApi.getWXAppSupportAPI() >= 570425345) {
                            // The request is sent only if the installed WeChat reports a supported
                            // API level of at least the value checked above. The static flag is
                            // only ever set to true in this class.
                            sendWechatRequest(wechatPayVO);
                            RechargeActivity.wechatPayStarted = true;
                        } else {
                            ToastUtils.show(context, "当前微信版本不支持支付");
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        ToastUtils.show(context, errorInfo);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after both success and failure, closing the loading dialog opened
                        // in startPay.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 拉起微信支付
     */
    private void sendWechatRequest(WechatPayVO wechatPayVO) {
        // Copies the seven server-signed fields into the PayReq unchanged; the WeChat app then
        // takes over the payment.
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
    private void alipayPay(int amount) {
        // Same request shape as wechatPay, but the response is read with org.json instead of
        // fastjson.
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/alipay/recharge")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken())
                .addParams("amount", amount + "")
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        String payStr;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Read by this exact key. A missing key throws JSONException, which is
                            // logged and reported to the user.
                            payStr = jsonObject.getString("singnedPayStr");
                            // An empty order string is reported as unpayable and never reaches the
                            // Alipay SDK.
                            if (payStr.equals("")) {
                                ToastUtils.show(context, "无法支付");
                            } else {
                                startAlipay(payStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(context, "无法支付");
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        ToastUtils.show(context, errorInfo);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 拉起支付宝
     *
     * @param str 订单信息
     */
    private void startAlipay(String str) {
        // Stored in a field so the runnable below can read it.
        payString = str;

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread rather than on
        // the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payString, true);

                Log.i("msp", result);

                // The result string travels in a Message with what set to MSG_PAY_RESULT, the only
                // case payHandler handles.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                RechargeActivity.this.payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void setupTermsLink() {
        // Characters from index 14 to the end of the trimmed terms text become a green, clickable
        // link that opens the recharge terms page in WebActivity. For a 20-character text, that is
        // indexes 14 to 19. A text shorter than 14 characters makes setSpan throw
        // IndexOutOfBoundsException.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String s1 = detailText.getText().toString().trim();
        SpannableString spannableString1 = new SpannableString(s1);
        spannableString1.setSpan(new ListenerClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RechargeActivity.this, WebActivity.class);
                intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/Recharge.html");
                startActivity(intent);
            }
        }), 14, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen)), 14, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(spannableString1);
        detailText.setText(spannableString);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        detailText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps a View.OnClickListener so it can be used as a span, and draws the spanned text in the
     * link color without an underline.
     */
    class ListenerClickSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ListenerClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // Forwards the tapped widget to the wrapped listener.
            listener.onClick(widget);
        }

        //使用链接颜色显示文字
        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文本的颜色
            ds.setColor(ds.linkColor);
            //去掉文本的下划线
            ds.setUnderlineText(false);
        }
    }
}
