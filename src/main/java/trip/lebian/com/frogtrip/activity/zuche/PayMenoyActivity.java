/*
 * Shows the fare breakdown for a finished rental trip and lets the user pay it by Alipay, WeChat
 * or account balance. Amounts first come from the intent's "bundle" extra. When the "tripId" extra
 * is non-empty, they are reloaded from the trip-detail endpoint, and that response overwrites the
 * fields and views. Before the detail request or a pay request, the stored token expiry is
 * compared with the current time; if it has passed, a refresh call stores the new token and then
 * continues with the same request. Each pay path posts amount and paymentNo. Alipay's result
 * returns from a worker thread through resultHandler.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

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
import trip.lebian.com.frogtrip.vo.TripDetailVo;
import trip.lebian.com.frogtrip.vo.WechatPayVO;

public class PayMenoyActivity extends BaseActivity {

    /**
     * Only this what value is handled by resultHandler; any other message falls to the default
     * branch and is ignored.
     */
    private static final int ALIPAY_RESULT_WHAT = 1;//支付宝支付结果通知
    private TextView tvToolbarTitle;
    private LinearLayout llAlipay, llWechat, llBalance, llCoupon, llParkingSubsidy, llOccupancy, llOvertime,llInsurance;
    private ImageView ivAlipay, ivWechat, ivBalance;
    private TextView tvPay, tvRealPayAmount, tvKilometre, tvKilometreMoney, tvTimeLength, tvTimeLengthMoney, tvCouponMoney, tvInsuranceMoney, tvOvertimeLabel, tvOvertimeMoney;

    private String tripId;
    private String fromPage;

    /**
     * Sent as the "amount" parameter of all three pay requests, built as "" + double, so 12.5 is
     * sent as "12.5".
     */
    private double realPayAmount;
    private double couponDeduction;
    /**
     * The *Text fields hold two-decimal strings made with %.2f, so 3.456 becomes "3.46" and 2.5
     * becomes "2.50".
     */
    private String couponDeductionText;
    private double totalAmount;
    private String totalAmountText;
    private double kilometreAmount;
    private String kilometreAmountText;
    private double timeLengthAmount;
    private String timeLengthAmountText;
    private double occupancyAmount;
    private String occupancyAmountText;


    private double overtimeLengthAmount;
    private double unusedAmount;
    private String overtimeLengthAmountText;

    /**
     * Held as an int, so it is shown with no decimal part, e.g. 5 is shown as "5元".
     */
    private int insuranceAmount;

    /**
     * Identifies the payment in every pay request; set from the bundle, then replaced by the
     * trip-detail response when that loads.
     */
    private String paymentNo;
    private float kilometre;
    /**
     * Divided by 1000, 60 and 60 to get hours, so the value is treated as milliseconds.
     */
    private long timeLength;

    /**
     * Read from the bundle's "tripId", kept apart from tripId, which comes straight from the
     * intent and drives the detail request.
     */
    private String bundleTripId;
    private double overtimeDistanceAmount;

    /**
     * 选中的支付方式
     * 1: 支付宝
     * 2：微信
     * 3：余额支付
     */
    private int selectedPayType = 1;

    private Context activityContext = this;
    /**
     * Filled in the order Alipay, WeChat, balance in initData; selectPayIcon walks this list, so
     * it must be filled before any pay row is tapped.
     */
    private List<ImageView> payIcons = new ArrayList<>();

    private IWXAPI wxApi;
    /**
     * 是否打开了微信支付
     */
    public static boolean wxPayLaunched = false;
    /**
     * Shown as float + "元", so 2.5f is shown as "2.5元"; the per-hour value is read from the bundle
     * key "parkingSubsidyPerhours".
     */
    private float parkingSubsidy, parkingSubsidyPerHour;

    //支付宝支付返回参数
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds the activity, so
        // this code runs there and not on the pay thread that sends the message.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_RESULT_WHAT:
                    // Built from the raw string that PayTask.pay returned in launchAlipay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(activityContext, "支付成功");
                        SharedPrefs.saveString(activityContext, "tripStatus", "4");//将行程状态设置为支付成功
                        Intent intent = new Intent(activityContext, ZuCheMainActivity2.class);
                        intent.putExtra("frompay", true);//标识从支付界面过来
                        startActivity(intent);
                    } else {
                        //支付失败
                        ToastUtils.show(activityContext, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private String alipayOrderString;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_pay_menoy);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        //标题
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //标题
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText("支付明细");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);//显示导航键
        // Back navigation does not finish this screen; it starts ZuCheMainActivity2 with the same
        // "frompay" flag used after a successful payment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, ZuCheMainActivity2.class);
                intent.putExtra("frompay", true);//标识从支付界面过来
                startActivity(intent);
            }
        });

        // This label and its amount are shared by two fees; initData and applyTripDetail choose
        // which caption is shown.
        tvOvertimeLabel = (TextView) findViewById(R.id.tv_ac_pay_yichang);
        tvOvertimeMoney = (TextView) findViewById(R.id.tv_ac_pay_yichang_money);

        //支付按钮
        tvPay = (TextView) findViewById(R.id.tv_ac_pay);
        //保险
        tvInsuranceMoney = (TextView) findViewById(R.id.tv_ac_pay_baoxian_money);
        //实付金额
        tvRealPayAmount = (TextView) findViewById(R.id.tv_ac_pay_numberdd);
        //里程
        tvKilometre = (TextView) findViewById(R.id.tv_ac_pay_licheng);
        //里程金额
        tvKilometreMoney = (TextView) findViewById(R.id.tv_ac_pay_licheng_money);
        //时长
        tvTimeLength = (TextView) findViewById(R.id.tv_ac_pay_shichang);
        //时长金额
        tvTimeLengthMoney = (TextView) findViewById(R.id.tv_ac_pay_shichang_money);
        //优惠券金额
        tvCouponMoney = (TextView) findViewById(R.id.tv_ac_pay_youhui_money);
        //优惠券
        llCoupon = (LinearLayout) findViewById(R.id.ll_youhui);

        //支付宝
        llAlipay = (LinearLayout) findViewById(R.id.ll_ac_pay_ali);
        //微信
        llWechat = (LinearLayout) findViewById(R.id.ll_ac_pay_wx);
        //余额
        llBalance = (LinearLayout) findViewById(R.id.ll_ac_pay_yue);

        llInsurance = (LinearLayout) findViewById(R.id.ll_baoxian);

        ivAlipay = (ImageView) findViewById(R.id.iv_ac_pay_ali);
        ivWechat = (ImageView) findViewById(R.id.iv_ac_pay_wx);
        ivBalance = (ImageView) findViewById(R.id.iv_ac_pay_yue);

        llParkingSubsidy = (LinearLayout) findViewById(R.id.ll_butie);
        llOccupancy = (LinearLayout) findViewById(R.id.ll_yuyue);
        llOvertime = (LinearLayout) findViewById(R.id.ll_yichang);
    }

    @Override
    protected void initData() {
        //bundle参数
        Bundle params = getIntent().getBundleExtra("bundle");
        // Read outside the bundle, so the detail request can run even when no bundle was passed.
        tripId = getIntent().getStringExtra("tripId");

        fromPage = getIntent().getStringExtra("from");

        // With no bundle, every amount keeps its default of zero and the views keep their layout
        // text until loadTripDetail fills them.
        if (params != null) {
            realPayAmount = params.getDouble("realPayAmount");
            overtimeDistanceAmount = params.getDouble("overtimeDistanceAmount");
            insuranceAmount = params.getInt("insuranceAmount");

            totalAmount = params.getDouble("totalAmount");
            couponDeduction = params.getDouble("couponDeduction");
            occupancyAmount = params.getDouble("occupancyAmount");
            timeLengthAmount = params.getDouble("timeLengthAmount");
            kilometreAmount = params.getDouble("kilometreAmount");
            overtimeLengthAmount = params.getDouble("overtimeLengthAmount");
            parkingSubsidyPerHour = params.getFloat("parkingSubsidyPerhours");
            parkingSubsidy = params.getFloat("parkingSubsidy");

            // When both fees are above zero, the length fee wins here: length 8 and distance 5
            // show "超时费 8.0元". applyTripDetail makes the opposite choice.
            if(overtimeLengthAmount==0&&overtimeDistanceAmount==0){//无超时费
                llOvertime.setVisibility(View.GONE);
            } else {
                llOvertime.setVisibility(View.VISIBLE);
                if(overtimeLengthAmount>0){
                    tvOvertimeLabel.setText("超时费");
                    // Math.round(x * 100) / 100.0 rounds to two places but prints through double's
                    // toString, so 3.456 shows "3.46元", 12.5 shows "12.5元" and 10 shows "10.0元".
                    tvOvertimeMoney.setText( Math.round(overtimeLengthAmount * 100) / 100.0 + "元");
                } else{
                    tvOvertimeLabel.setText("未还车");
                    tvOvertimeMoney.setText( Math.round(overtimeDistanceAmount * 100) / 100.0 + "元");
                }
            }
            if(insuranceAmount==0){
                llInsurance.setVisibility(View.GONE);
            } else{
                llInsurance.setVisibility(View.VISIBLE);
                tvInsuranceMoney.setText(insuranceAmount+"元");
            }
            // Zero and negative occupancy amounts both hide the row.
            if (occupancyAmount <= 0) {
                llOccupancy.setVisibility(View.GONE);
            } else {
                llOccupancy.setVisibility(View.VISIBLE);
                ((TextView) llOccupancy.findViewById(R.id.tv_ac_pay_shichang_yuyue))
                        .setText( Math.round(occupancyAmount * 100) / 100.0 + "元");
            }

            // Only an exact zero hides the subsidy row; any other value, negative included, is
            // shown.
            if (parkingSubsidy == 0) {
                llParkingSubsidy.setVisibility(View.GONE);
            } else {
                llParkingSubsidy.setVisibility(View.VISIBLE);
                ((TextView) llParkingSubsidy.findViewById(R.id.tv_ac_pay_youhui_butie))
                        .setText(parkingSubsidy+"元");
            }


            // This coupon check is repeated further down with == 0 and the %.2f text, and the
            // later one sets the final state. For 2.5, this shows "2.5元" and the later check
            // replaces it with "2.50元". A negative amount is hidden here but shown later.
            if (couponDeduction <= 0) {
                llCoupon.setVisibility(View.GONE);
            } else {
                llCoupon.setVisibility(View.VISIBLE);
                tvCouponMoney.setText( Math.round(couponDeduction * 100) / 100.0 + "元");
            }
            // These strings are fixed here from the bundle values; applyTripDetail rebuilds all of
            // them except couponDeductionText.
            totalAmountText =  String.format("%.2f", totalAmount);
            couponDeductionText =  String.format("%.2f", couponDeduction);
            occupancyAmountText =  String.format("%.2f", occupancyAmount);
            timeLengthAmountText =  String.format("%.2f", timeLengthAmount);
            kilometreAmountText =  String.format("%.2f", kilometreAmount);
            overtimeLengthAmountText =  String.format("%.2f", overtimeLengthAmount);

            //支付参数
            paymentNo = params.getString("paymentNo");
            bundleTripId = params.getString("tripId");

            //里程
            kilometre = params.getFloat("kilometre");
            //时长
            timeLength = params.getLong("timeLength");

            //根据时长，里程，和金额显示
            //时长
            long hours = timeLength / 1000 / 60 / 60;
            // Integer division drops the leftover seconds: 5,400,000 ms gives 1 hour 30 minutes,
            // and 1,500,000 ms gives 0 hours 25 minutes.
            long minutes = timeLength / 1000 / 60 % 60;



            //优惠券
            if (couponDeduction == 0) {
                llCoupon.setVisibility(View.GONE);
            } else {
                llCoupon.setVisibility(View.VISIBLE);
                tvCouponMoney.setText(couponDeductionText + "元");
            }

            //实付金额
            tvRealPayAmount.setText( Math.round(realPayAmount * 100) / 100.0 + "元");
            //里程
            tvKilometre.setText(String.format(getResources().getString(R.string.string_pay_licheng), ""+String.format("%.2f", kilometre)));
            //里程金额
            tvKilometreMoney.setText( Math.round(kilometreAmount * 100) / 100.0 + "元");
            //时长
            if (hours > 0) {
                // The hours-and-minutes template is used only from one full hour up; 59 minutes
                // uses the minutes-only template.
                tvTimeLength.setText(String.format(getResources().getString(R.string.stirng_pay_time), "" + hours, "" + minutes));
            } else {
                tvTimeLength.setText(String.format(getResources().getString(R.string.stirng_pay_time2), "" + minutes));
            }
            //时长金额
            tvTimeLengthMoney.setText( Math.round(timeLengthAmount * 100) / 100.0 + "元");
        }
        // The detail request runs after the bundle values are shown, and its response overwrites
        // them.
        if(tripId!=null&&!tripId.equals("")) {
            loadTripDetail();
        }
        // Added in the same order as the pay rows, so each row's icon lines up with its
        // selectedPayType value.
        payIcons.add(ivAlipay);
        payIcons.add(ivWechat);
        payIcons.add(ivBalance);
        // Styles whatever text tvRealPayAmount holds now; applyTripDetail calls it again after
        // replacing the text.
        styleRealPayAmount();

        // wxApi is created here and later used by launchWechatPay to send the pay request.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");

    }

    @Override
    protected void initClick() {
        // All four views route to onClick below.
        llAlipay.setOnClickListener(this);
        llWechat.setOnClickListener(this);
        llBalance.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v != null) {

            // Tapping a pay row only changes the highlighted icon and selectedPayType; no request
            // is sent until the pay button is tapped.
            switch (v.getId()) {
                case R.id.ll_ac_pay_ali:

                    selectPayIcon(payIcons, ivAlipay);
                    selectedPayType = 1;

                    break;
                case R.id.ll_ac_pay_wx:

                    selectPayIcon(payIcons, ivWechat);
                    selectedPayType = 2;

                    break;
                case R.id.ll_ac_pay_yue:

                    selectPayIcon(payIcons, ivBalance);
                    selectedPayType = 3;

                    break;

                case R.id.tv_ac_pay:

                    submitPay();

                    break;
            }

        }

    }

    /**
     * 余额支付
     */
    private void payByBalance() {
        // The Bearer token is read from stored user data at call time, so a refresh that ran just
        // before has already saved the new token.
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/accountPay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("amount", "" + realPayAmount)
                .addParams("paymentNo", paymentNo)
                .build()
                .execute(new ResultCallback() {
                    // Passes the response on as text, so the code-600 check below also runs for
                    // responses delivered through onResponse.
                    @Override
                    public void onResponse(Object response, int id) {
                        String res = (String) response;
                        onResponseText(res, id);
                    }

                    @Override
                    public void onResponseText(String responseText, int id) {
                        super.onResponseText(responseText, id);

                        try {
                            JSONObject jsonObject = new JSONObject(responseText);
                            int code = jsonObject.getInt("code");//错误码
                            // Only code 600 shows the server's message here; other codes get no
                            // extra handling in this method.
                            if (code == 600) {
                                String msg = jsonObject.getString("message");

                                ToastUtils.show(activityContext, msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(String response) {

                        ToastUtils.show(activityContext, "支付成功");
                        // The same status "4" and navigation are used after an Alipay success in
                        // resultHandler.
                        SharedPrefs.saveString(activityContext, "tripStatus", "4");//将行程状态设置为支付成功
                        Intent intent = new Intent(activityContext, ZuCheMainActivity2.class);
                        intent.putExtra("frompay", true);//标识从支付界面过来
                        startActivity(intent);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(activityContext, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Dismisses the loading dialog that submitPay or its token refresh showed.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 微信支付
     */
    private void payByWechat() {

        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/wxpay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("amount", "" + realPayAmount)
                .addParams("paymentNo", paymentNo)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {

                        //接收微信返回的支付详情
                        WechatPayVO wechatPayVO = JSON.parseObject(response, WechatPayVO.class);
                        // TextUtils.isEmpty treats null and "" alike, so an unsigned response
                        // never reaches launchWechatPay.
                        if(TextUtils.isEmpty(wechatPayVO.getSign())) {
                            wxPayLaunched=false;
                            Toast.makeText(PayMenoyActivity.this, "无法支付", Toast.LENGTH_SHORT).show();
                        } else {
                            wxPayLaunched=true;
                            launchWechatPay(wechatPayVO);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(activityContext, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /*
    启动微信支付
     */
    private void launchWechatPay(WechatPayVO wechatPayVO) {
        // Copies the seven signed order fields from the server response into PayReq unchanged,
        // then hands it to the WeChat SDK through wxApi.
        PayReq payReq = new PayReq();
        payReq.appId = wechatPayVO.getAppid();
        payReq.partnerId = wechatPayVO.getPartnerid();
        payReq.prepayId = wechatPayVO.getPrepayid();
        payReq.packageValue = wechatPayVO.getPackageValue();
        payReq.nonceStr = wechatPayVO.getNoncestr();
        payReq.timeStamp = wechatPayVO.getTimestamp();
        payReq.sign = wechatPayVO.getSign();
        wxApi.sendReq(payReq);
    }

    /**
     * 提交支付
     */
    private void submitPay() {

        // When offline, only a dialog is shown and no request or loading dialog starts.
        if (!NetworkUtils.isConnected(this)) {

            DialogUtils.showMessage(this, "没网啦，请检查网络");

        } else {

            // The stored expiry is parsed as epoch milliseconds, and Long.parseLong throws if it
            // is not numeric. An expiry of 1000 with a current time of 2000 counts as expired, and
            // so does an exact match.
            boolean expired = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration()) <= System.currentTimeMillis();

            if (expired) {
                //刷新令牌
                DialogUtils.showLoading(activityContext,false);
                // The refresh sends the refresh token with the "Token " scheme and saves the new
                // expiry and token before any pay request, because each pay method reads the token
                // from storage.
                OkHttpUtils
                        .get()
                        .tag(activityContext)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                                //刷新后的令牌存储
                                SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                                SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());

                                // 1 is Alipay, 2 is WeChat, and any other value goes to balance
                                // payment.
                                if(selectedPayType==1){
                                    payByAlipay();
                                } else if(selectedPayType==2){
                                    //微信支付
                                    payByWechat();
                                } else{
                                    //余额付款
                                    payByBalance();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // The loading dialog is dismissed here and in onError because
                                // onAfter is left empty; on success it stays up until the pay
                                // request's own onAfter closes it.
                                DialogUtils.dismissLoading();
                                ToastUtils.show(activityContext, msg);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                super.onError(call, e, id);
                                DialogUtils.dismissLoading();
                            }

                            @Override
                            public void onAfter(int id) {
                            }
                        });
            } else {
                //未过期支付
                DialogUtils.showLoading(activityContext,false);
                // The loading dialog shown just above is closed by the chosen pay method's
                // onAfter.
                if(selectedPayType==1){
                   payByAlipay();
                } else if(selectedPayType==2){
                    //微信支付
                    payByWechat();
                } else{
                    //余额付款
                    payByBalance();
                }

            }
        }
    }

    /**
     * Posts the same amount, paymentNo and Bearer token as the other pay paths, but expects a
     * signed order string in the response.
     */
    private void payByAlipay() {
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/alipay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("amount", "" + realPayAmount)
                .addParams("paymentNo", paymentNo)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when the key is missing, and that
                            // also ends in the "无法支付" toast.
                            String orderString = jsonObject.getString("singnedPayStr");
                            if (orderString.equals("")) {
                                ToastUtils.show(activityContext, "无法支付");
                            } else {
                                launchAlipay(orderString);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(activityContext, "无法支付");
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(activityContext, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void launchAlipay(String orderString) {
        // Stored in a field so the runnable reads it when it runs on the new thread.
        alipayOrderString = orderString;
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayMenoyActivity.this);
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
                // rather than the main thread.
                String result = alipay.pay(alipayOrderString, true);

                Log.i("msp", result);

                // The raw result goes to resultHandler, which handles it on the main thread.
                Message msg = new Message();
                msg.what = ALIPAY_RESULT_WHAT;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Uses the same expiry check and refresh as submitPay, but reports being offline with a toast
     * instead of a dialog.
     */
    private void loadTripDetail() {
        if(!NetworkUtils.isConnected(activityContext)) {

            ToastUtils.show(activityContext, "没网了，请检查网络");

        } else{

            boolean expired = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration())
                <= System.currentTimeMillis();

            if (expired) {

                //刷新令牌
                DialogUtils.showLoading(activityContext,false);
                OkHttpUtils
                    .get()
                    .tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {

                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            //刷新后的令牌存储
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            // Loading stays visible across the chained request because this
                            // callback's onAfter is empty; fetchTripDetail's onAfter dismisses it.
                            fetchTripDetail();

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.show(activityContext, msg);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
            } else {

                DialogUtils.showLoading(activityContext,false);
                fetchTripDetail();
            }
        }

    }

    /**
     * Sends tripId as a query parameter with the stored Bearer token; the dialog opened by
     * loadTripDetail is closed in onAfter.
     */
    private void fetchTripDetail() {

        OkHttpUtils
                .get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/trip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("tripId", tripId)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {

                        TripDetailVo tripDetailVo = JSON.parseObject(response, TripDetailVo.class);
                        // A null parse result skips the update, and the bundle values stay on
                        // screen.
                        if (tripDetailVo != null) {
                            applyTripDetail(tripDetailVo);
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(activityContext, msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Shows the exception message; onAfter dismisses the loading dialog as
                        // well.
                        ToastUtils.show(activityContext, e.getMessage());
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });

    }

    /**
     * Overwrites most fields with server values. couponDeduction and the two overtime amounts are
     * read into locals for display, so the fields couponDeduction and overtimeDistanceAmount keep
     * their bundle values.
     */
    private void applyTripDetail(TripDetailVo tripDetailVo) {
        insuranceAmount = tripDetailVo.getPayment().getInsuranceAmount();
        realPayAmount = tripDetailVo.getPayment().getRealPayAmount();
        totalAmount = tripDetailVo.getPayment().getTotalAmount();
        int insuranceAmount = tripDetailVo.getPayment().getInsuranceAmount();
        double couponDeduction = tripDetailVo.getPayment().getCouponDeduction();
        double overtimeLengthAmount =  tripDetailVo.getPayment().getOvertimeLengthAmount();
        double overtimeDistanceAmount =  tripDetailVo.getPayment().getOvertimeDistanceAmount();
        parkingSubsidy = tripDetailVo.getPayment().getParkingSubsidy();

        if (parkingSubsidy == 0) {
            llParkingSubsidy.setVisibility(View.GONE);
        } else {
            llParkingSubsidy.setVisibility(View.VISIBLE);
            ((TextView) llParkingSubsidy.findViewById(R.id.tv_ac_pay_youhui_butie))
                .setText(parkingSubsidy + "元");
        }

            // Here the distance fee wins when both are above zero: length 8 and distance 5 show
            // "未还车 5.0元".
            if(overtimeLengthAmount==0&&overtimeDistanceAmount==0){//无超时费
                llOvertime.setVisibility(View.GONE);
            }else{//有超时费
                llOvertime.setVisibility(View.VISIBLE);
            if(overtimeDistanceAmount > 0) {
                tvOvertimeLabel.setText("未还车");
                tvOvertimeMoney.setText( Math.round(overtimeDistanceAmount * 100) / 100.0 + "元");
            } else{
                tvOvertimeLabel.setText("超时费");
                tvOvertimeMoney.setText( Math.round(overtimeLengthAmount * 100) / 100.0 + "元");
            }
        }

        if (couponDeduction == 0) {
            llCoupon.setVisibility(View.GONE);
        } else {
            llCoupon.setVisibility(View.VISIBLE);
            tvCouponMoney.setText( Math.round(couponDeduction * 100) / 100.0 + "元");
        }

        if(insuranceAmount==0){
            llInsurance.setVisibility(View.GONE);
        } else{
            llInsurance.setVisibility(View.VISIBLE);
            // Shows the field, which was set from the same getter as the local checked above, so
            // both hold the same value.
            tvInsuranceMoney.setText(this.insuranceAmount+"元");
        }

        // The occupancy, time and kilometre amounts arrive as strings; parseDouble throws on null
        // or non-numeric text.
        occupancyAmount =  Double.parseDouble(tripDetailVo.getPayment().getOccupancyAmount());
        if (occupancyAmount <= 0) {
            llOccupancy.setVisibility(View.GONE);
        } else {
            llOccupancy.setVisibility(View.VISIBLE);
            ((TextView) llOccupancy.findViewById(R.id.tv_ac_pay_shichang_yuyue))
                    .setText( Math.round(occupancyAmount * 100 ) / 100.0 + "元");
        }
        timeLengthAmount = Double.parseDouble(tripDetailVo.getPayment().getTimeLengthAmount());
        kilometreAmount = Double.parseDouble(tripDetailVo.getPayment().getKilometreAmount());
        this.overtimeLengthAmount = tripDetailVo.getPayment().getOvertimeLengthAmount();
        totalAmountText =  String.format("%.2f", totalAmount);
        occupancyAmountText =  String.format("%.2f", occupancyAmount);
        timeLengthAmountText =  String.format("%.2f", timeLengthAmount);
        kilometreAmountText =  String.format("%.2f", kilometreAmount);
        overtimeLengthAmountText =  String.format("%.2f", this.overtimeLengthAmount);
        // Later pay requests send this paymentNo in place of the bundle's.
        paymentNo = tripDetailVo.getPayment().getPaymentNo();

        //里程
        kilometre = tripDetailVo.getTrip().getKilometre();
        //时长
        timeLength = tripDetailVo.getTrip().getTimeLength();

        // Rounds up to two decimals through the float's string form, so 3.141f becomes 3.15. It
        // prints through float's toString, so 3.1 shows "3.1", while the bundle path shows "3.10".
        kilometre = new BigDecimal(String.valueOf(kilometre)).setScale(2, BigDecimal.ROUND_UP).floatValue();

        //根据时长，里程，和金额显示
        //时长
        long hours = timeLength / 1000 / 60 / 60;
        long minutes = timeLength / 1000 / 60 % 60;

        //实付金额
        tvRealPayAmount.setText( Math.round(realPayAmount * 100) / 100.0 + "元");
        // Restyles the text set just above, since setText replaced the earlier styled text.
        styleRealPayAmount();
        //里程
        tvKilometre.setText(String.format(getResources().getString(R.string.string_pay_licheng), ""+kilometre));
        //里程金额
        tvKilometreMoney.setText( Math.round(kilometreAmount * 100) / 100.0 + "元");
        //时长
        if(hours>0){
            tvTimeLength.setText(String.format(getResources().getString(R.string.stirng_pay_time), ""+hours,""+minutes));
        } else{
            tvTimeLength.setText(String.format(getResources().getString(R.string.stirng_pay_time2),""+minutes));
        }

        //时长金额
        tvTimeLengthMoney.setText( Math.round(timeLengthAmount * 100) / 100.0 + "元");

    }

    /**
     * Matches by reference: the target icon turns green and every other icon in the list turns
     * gray, so exactly one appears selected when the target is in the list.
     */
    private void selectPayIcon(List<ImageView> payIcons, ImageView target) {

        for (int i = 0; i < payIcons.size(); i++) {
            ImageView iv = payIcons.get(i);
            if (iv == target) {
                iv.setImageResource(R.mipmap.icon_cancle_green);
            } else {
                iv.setImageResource(R.mipmap.icon_cancle_gray);
            }

        }

    }

    /**
     * Colors and enlarges to 36dp every character except the last, so the trailing "元" keeps the
     * view's own style. For "25.5元", only "25.5" is styled.
     */
    private void styleRealPayAmount() {

        //处理实付金额样式

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String string = tvRealPayAmount.getText().toString().trim();
        SpannableString spannableString = new SpannableString(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        spannableString.setSpan(colorSpan, 0, string.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(36, true);
        spannableString.setSpan(sizeSpan, 0, string.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        tvRealPayAmount.setText(spannableStringBuilder);

    }

}
