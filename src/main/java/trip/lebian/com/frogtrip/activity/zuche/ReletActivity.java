/*
 * Lets the user extend a rental trip passed in as the "info" extra: it shows the trip, lets them
 * pick a later return time, recomputes the rental cost, then asks the server to renew and pays for
 * the result. The trip fills the views and fixes price_mode (daily when a per-day rate is present,
 * monthly otherwise), which chooses the price recomputation that the picker triggers. Submitting
 * sends the trip id and returnTime; a reply carrying a payment builds a dialog where payType
 * selects Alipay or WeChat. Each pay path posts the payment number and amount to the server for a
 * signed order, then hands it to the payment SDK; the Alipay result comes back through mHandler on
 * the main thread.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.pay.PayResult;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.dialog.CustomDialog;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.NewPayInfo;
import trip.lebian.com.frogtrip.vo.NewPayVo;
import trip.lebian.com.frogtrip.vo.NewTripInfo;
import trip.lebian.com.frogtrip.vo.WechatPayVO;

public class ReletActivity extends BaseActivity {
    private TextView tvToolbarTitle;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvCarmodel;
    private TextView tvPlatnum;
    private TextView tvRentPrice;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDetail;
    private TextView tvPrice;
    private TextView tvMoney;
    private TextView tvYifu;
    private TextView total_price_tv;
    /**
     * Built in showPayDialog once a renewal reply carries a payment, and dismissed by that
     * dialog's confirm and close buttons; it stays null until then.
     */
    private CustomDialog payDialog;

    /**
     * 0 selects Alipay and 1 WeChat; the two rows in the pay dialog write it and the confirm
     * button reads it. It is not reset when the dialog is rebuilt, so an earlier choice carries
     * over.
     */
    private int payType =10;//初始值设为大一点的数字,以免调到判断语句进入if

    private Context context = this;

    private TextView tvTijiao;
    private int price_mode=0;//计费模式:0为还未选择1为按天2为按月
    /**
     * Set only from the "info" extra in initData; the picker, both price methods and submitRenew
     * all read it, so they need that extra to have been present.
     */
    private NewTripInfo trip;
    private RelativeLayout toEndTime;
    /**
     * Set to the trip's current end time when the trip is shown and replaced by the picker's choice.
     * submitRenew sends whatever value it holds as endTime.
     */
    private long returnTime = 0;
    /**
     * Ten 365-day years in milliseconds: the int product 60*60*24*365*10 = 315,360,000 stays below
     * Integer.MAX_VALUE, and the final long literal widens the result to 315,360,000,000.
     */
    long tenYear = 60 * 60 * 24 * 365 * 10 * 1000l;
    /**
     * Same pattern as the one displayTripData passes to TimeUtil, so a picked end time looks like
     * the original one.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Message.what that routes the Alipay thread's result to mHandler.
     */
    private static final int ALIPAY_RESULT = 1;

    /**
     * Created on the main thread as a field initializer, so the no-argument Handler posts to the
     * main looper and the toasts and activity start below run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_RESULT: {
                    // PayResult parses the raw string from PayTask.pay; this code treats status
                    // "9000" as success and every other status as failure.
                    PayResult alipayResult = new PayResult((String) msg.obj);
                    alipayResult.getResult();
                    String resultStatus = alipayResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(context, "支付成功");

                        Intent intent = new Intent(ReletActivity.this, OrderDetailActivity.class);
                        // The trip id was stored in MyApplication by submitRenew just before the
                        // pay dialog was built.
                        intent.putExtra("from", MyApplication.getInstance().getTripId());
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(context, "支付失败");
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_relet);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText("续租");
        tvToolbarTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        //是否开启左上方back按钮
        setNavigationHomeAsUp(true);
        //toolbar触发的事件
        setNavigationFinish(toolbar);
        tvName = findViewById(R.id.tv_ac_sureorder_name);
        tvPhone = findViewById(R.id.tv_ac_sureorder_phone);
        tvAddress = findViewById(R.id.tv_ac_sureorder_address);
        tvCarmodel = findViewById(R.id.tv_ac_orderdetail_carmodel);
        tvPlatnum = findViewById(R.id.tv_ac_orderdetail_platnum);
        tvRentPrice = findViewById(R.id.tv_ac_orderdetail_price);
        tvStartTime = findViewById(R.id.tv_yongche);
        tvEndTime = findViewById(R.id.tv_huanche);
        tvDetail = findViewById(R.id.tv_detail);
        tvPrice = findViewById(R.id.tv_price);
        tvMoney = findViewById(R.id.tv_money);
        total_price_tv = findViewById(R.id.tv_totlemoney);
        tvYifu = findViewById(R.id.tv_yifu);
        tvTijiao = findViewById(R.id.tv_ac_sureorder_tijiao);
        toEndTime = findViewById(R.id.huanche);
    }

    @Override
    protected void initData() {
        // The WeChat API object is created and registered here, before any payment, because
        // launchWechatPay sends its request through it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, trip stays null and nothing is shown.
        if (extras != null) {
            trip = (NewTripInfo) extras.getSerializable("info");
            displayTripData(trip);
        }
    }

    private void displayTripData(NewTripInfo trip) {
        // returnTime starts at the current end time, so submitting without using the picker sends
        // the end time unchanged.
        returnTime = trip.getEndTime();
        tvName.setText("用车人：" + trip.getLinkman());
        tvPhone.setText(trip.getPhone());
        tvAddress.setText(trip.getAddress());
        tvCarmodel.setText(trip.getCarModel());
        tvPlatnum.setText(trip.getPlateNumber());
        tvYifu.setText("¥" + trip.getTotalAmount());

        String expensesPerDay = trip.getExpensesPerDay();
        String expensesPerMonth = trip.getExpensesPerMonth();

        tvStartTime.setText(TimeUtil.formatMillis(trip.getStartTime(), "yyyy-MM-dd HH:mm"));
        tvEndTime.setText(TimeUtil.formatMillis(trip.getEndTime(), "yyyy-MM-dd HH:mm"));
        // A non-empty per-day rate selects daily pricing (mode 1); an empty one falls back to the
        // monthly rate (mode 2). The per-day value must not be null, or equals throws.
        if (!expensesPerDay.equals("")) {
            tvRentPrice.setText("¥" + trip.getExpensesPerDay() + "/天");
            tvDetail.setText("用车时长：" + trip.getTotalDuration() + "天（不满24小时按一天计算）");
            tvPrice.setText("¥" + trip.getExpensesPerDay() + "x" + trip.getTotalDuration() + "天");
            price_mode=1;
        } else {
            tvRentPrice.setText("¥" + trip.getExpensesPerMonth() + "/月");
            tvDetail.setText("用车时长：" + trip.getTotalDuration() + "个月（不满30天按一个月计算）");
            tvPrice.setText("¥" + trip.getExpensesPerMonth() + "x" + trip.getTotalDuration() + "个月");
            price_mode=2;
        }
    }

    @Override
    protected void initClick() {
        toEndTime.setOnClickListener(this);
        tvTijiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.huanche:
                // Passes the price_mode that displayTripData set, so the picker's callback knows
                // which price method to run.
                showEndTimePicker(price_mode);
                break;
            case R.id.tv_ac_sureorder_tijiao:
                submitRenew();
                break;
        }
    }

    private void showEndTimePicker(int PriceMode) {
        // The wheel starts at the current time, while choices are bounded from the trip's end time
        // to ten years past it, so a renewal can only move the return time later.
        final long currentTime = System.currentTimeMillis();
        // Copied into a final local so the anonymous callback can read it.
        final int mode = PriceMode;
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millis) {
                        returnTime = millis;
                        tvEndTime.setText(formatDate(millis));
                        // Any mode other than 1, including 0, goes to monthly pricing.
                        if (mode==1){
                            updateDailyPrice(trip.getStartTime(), returnTime);
                        }else {
                            updateMonthlyPrice(trip.getStartTime(),returnTime);
                        }
                    }
                }).setCancelStringId("取消").setSureStringId("确定").setTitleStringId("").setYearText("年")
                .setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分").setCyclic(false)
                .setMinMillseconds(trip.getEndTime())
                .setMaxMillseconds(trip.getEndTime() + tenYear)
                .setCurrentMillseconds(currentTime)
                .setThemeColor(getResources().getColor(R.color.result_view))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.colorGreen))
                .setWheelItemTextSize(12)
                .build()
                .show(getSupportFragmentManager(), "all");
    }

    /**
     * Formats epoch milliseconds with sdf in the device's default time zone.
     */
    public String formatDate(long data) {
        Date date = new Date(data);
        String formatDate = sdf.format(date);
        return formatDate;
    }

    /**
     * Recomputes the daily rental for the picked range. fHrs is the length in hours; lHrs is whole
     * days, truncated, and is rounded up below for any partial day.
     */
    private void updateDailyPrice(long startTimeMills, long endTimeMills) {
        long totalTime = endTimeMills - startTimeMills;
        // A return time at or before the start only shows a toast; the price views keep their
        // previous text.
        if (totalTime <= 0) {
            ToastUtils.show(context, "还车时间要大于用车时间");
        } else {
            float fHrs = totalTime / 1000f / 60f / 60f;
            long lHrs = totalTime / 1000 / 60 / 60 / 24;
            if (fHrs / 24 <0) {
                tvDetail.setText("用车时长：1天（不满24小时按一天计算）");
                tvPrice.setVisibility(View.INVISIBLE);
                tvMoney.setVisibility(View.INVISIBLE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvMoney.setVisibility(View.VISIBLE);
                // Any leftover hours count as a full day. Example: 50 hours gives lHrs = 2 and 50
                // % 24 = 2 > 0, so 3 days are charged.
                if (fHrs % 24 > 0) {
                    lHrs++;
                    tvDetail.setText("用车时长：" + lHrs + "天（不满24小时按一天计算）");
                    tvPrice.setText("¥" + trip.getExpensesPerDay() + "x" + lHrs + "天");
                    // tvMoney shows the whole rental, days times rate. Float.valueOf parses the
                    // rate string and throws NumberFormatException if it is not numeric. Example:
                    // 3 days at 100 gives "¥300.0".
                    tvMoney.setText("¥" + lHrs*Float.valueOf(trip.getExpensesPerDay()));
                    // total_price_tv shows only the extra cost, counting days beyond the already
                    // booked totalDuration. Example: 3 days, 2 booked, rate 100 gives (3 - 2) *
                    // 100 = "¥100.0".
                    total_price_tv.setText("¥" + (lHrs - Integer.valueOf(trip.getTotalDuration())) * Float.valueOf(trip.getExpensesPerDay()));
                } else {
                    // An exact multiple of 24 hours keeps lHrs as is, but a positive span never
                    // shows zero days.
                    if (lHrs==0&&fHrs>0){lHrs=1;}
                    tvDetail.setText("用车时长：" + lHrs + "天（不满24小时按一天计算）");
                    tvPrice.setText("¥" + trip.getExpensesPerDay() + "x" + lHrs + "天");
                    tvMoney.setText("¥" + lHrs*Float.valueOf(trip.getExpensesPerDay()));
                    // Same extra-cost rule as the partial-day branch: days beyond totalDuration
                    // times the daily rate.
                    total_price_tv.setText("¥" + (lHrs - Integer.valueOf(trip.getTotalDuration())) * Float.valueOf(trip.getExpensesPerDay()));
                }
            }
        }
    }

    /**
     * Monthly variant of updateDailyPrice. Here fHrs is the length in days and lHrs is whole
     * 30-day months. A non-positive range changes nothing and shows no message.
     */
    private void updateMonthlyPrice(long startTimeMills, long endTimeMills) {
        long totalTime = endTimeMills - startTimeMills;
        if (totalTime > 0) {

            float fHrs = totalTime / 1000f / 60f / 60f / 24f;
            long lHrs = totalTime / 1000 / 60 / 60 / 24 / 30;
            if (fHrs / 30 <0) {
                tvDetail.setText("用车时长：1个月（不满一个月按一个月计算）");
                tvPrice.setVisibility(View.INVISIBLE);
                tvMoney.setVisibility(View.INVISIBLE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvMoney.setVisibility(View.VISIBLE);
                // Any leftover days count as a full month. Example: 45 days gives lHrs = 1 and 45
                // % 30 = 15 > 0, so 2 months are charged.
                if (fHrs % 30 > 0) {
                    lHrs++;
                    tvDetail.setText("用车时长：" + lHrs + "个月（不满30天按一个月计算）");
                    tvPrice.setText("¥" + trip.getExpensesPerMonth() + "x" + lHrs + "个月");
                    tvMoney.setText("¥" + lHrs * Float.valueOf(trip.getExpensesPerMonth()));
                    // Extra cost is the months beyond the booked totalDuration times the monthly
                    // rate. Example: 2 months, 1 booked, rate 3000 gives "¥3000.0".
                    total_price_tv.setText("¥" + (lHrs - Integer.valueOf(trip.getTotalDuration())) * Float.valueOf(trip.getExpensesPerMonth()));
                } else {
                    // An exact multiple of 30 days keeps lHrs, but a positive span never shows
                    // zero months.
                    if(lHrs==0&&fHrs>0){lHrs=1;}
                    tvDetail.setText("用车时长：" + lHrs + "个月（不满30天按一个月计算）");
                    tvPrice.setText("¥" + trip.getExpensesPerMonth() + "x" + lHrs + "个月");
                    tvMoney.setText("¥" + lHrs * Float.valueOf(trip.getExpensesPerMonth()));
                    total_price_tv.setText("¥" + (lHrs - Integer.valueOf(trip.getTotalDuration())) * Float.valueOf(trip.getExpensesPerMonth()));
                }
            }
        }
    }

    /**
     * 显示确认支付dialog
     */
    private void showPayDialog(final NewPayInfo info) {
        // Inflates the pay layout and wires its listeners; the rows write payType and the confirm
        // button reads it, so the rows must be tapped first.
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.pay_changzu_layout, null);
        final ImageView img_wx = (ImageView) dialogView.findViewById(R.id.iv_wx);
        final ImageView img_ali = (ImageView) dialogView.findViewById(R.id.iv_ali);
        ImageView img_close = (ImageView) dialogView.findViewById(R.id.iv_pay_close);
        TextView tv_pay_sure = (TextView) dialogView.findViewById(R.id.tv_pay_sure);
        tv_pay_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay request starts before the dialog is dismissed; with no row chosen,
                // payType is still the initial 10 and only a toast appears.
                if (payType == 0) {
                    payByAlipay(info);
                    payDialog.dismiss();
                } else if (payType == 1) {
                    payByWechat(info);
                    payDialog.dismiss();
                } else {
                    ToastUtils.show(context, "请选择支付方式");
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null) {
                    // Closing also finishes the activity registered as "CarDetailActivity" in
                    // MyApplication, if it is still open (the order detail screen closes it).
                    Activity activity = MyApplication.getInstance().getActivity("CarDetailActivity");
                    if (activity != null) activity.finish();
                    payDialog.dismiss();
                    // Closing without paying also ends this screen.
                    finish();
                }
            }
        });
        // An empty listener makes the root view clickable, so taps on blank parts of the dialog
        // are handled here and do nothing.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks WeChat as chosen and swaps the two selection icons to match.
                payType = 1;
                img_wx.setImageResource(R.mipmap.btn_selected);
                img_ali.setImageResource(R.mipmap.btn_normal);
            }
        });
        dialogView.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks Alipay as chosen and swaps the two selection icons to match.
                payType = 0;
                img_ali.setImageResource(R.mipmap.btn_selected);
                img_wx.setImageResource(R.mipmap.btn_normal);
            }
        });
        // The dialog width is the screen width from DensityUtil minus 75.
        payDialog = new CustomDialog.CustomDialogBuilder(context)
                .setView(dialogView)
                .setCancelable(false)
                .setSize(DensityUtil.getScreenWidth(context) - 75, 0).build();
    }

    //调用微信支付>>>>
    private IWXAPI api;

    /**
     * 调用微信支付
     */
    private void payByWechat(final NewPayInfo info) {
        // Asks the server for a WeChat prepay order for this payment number and amount, authorized
        // with the user's bearer token.
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/wxpay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("amount", info.getRealPayAmount())
                .addParams("paymentNo", info.getPaymentNo())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        WechatPayVO wechatPayVO = JSON.parseObject(s, WechatPayVO.class);
                        // An empty sign means the server returned no usable order, so no WeChat
                        // request is sent.
                        if (TextUtils.isEmpty(wechatPayVO.getSign())) {
                            wxPayStarted = false;
                            Toast.makeText(context, "无法支付", Toast.LENGTH_SHORT).show();
                        } else {
                            // Set before the request is sent, so it is already true when WeChat is
                            // launched.
                            wxPayStarted = true;
                            launchWechatPay(wechatPayVO);
                        }
                    }

                    @Override
                    public void onFailure(int paramInt, String paramString) {
                        ToastUtils.show(context, paramString);
                    }

                    @Override
                    public void onAfter(int paramInt) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 拉起微信支付
     */
    private void launchWechatPay(WechatPayVO wechatPayVO) {
        // Copies the server's prepay fields unchanged into the request, because the
        // server-computed sign covers them; api must already be registered in initData.
        PayReq req = new PayReq();
        req.appId = wechatPayVO.getAppid();
        req.partnerId = wechatPayVO.getPartnerid();
        req.prepayId = wechatPayVO.getPrepayid();
        req.packageValue = wechatPayVO.getPackageValue();
        req.nonceStr = wechatPayVO.getNoncestr();
        req.timeStamp = wechatPayVO.getTimestamp();
        req.sign = wechatPayVO.getSign();
        api.sendReq(req);
    }


    /**
     * 调用支付宝支付
     */
    private void payByAlipay(final NewPayInfo info) {
        // Logs the payment number and amount sent in the Alipay order request.
        Log.e(TAG, "ali: " + info.getPaymentNo() + "   " + info.getRealPayAmount());
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/alipay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("amount", info.getRealPayAmount())
                .addParams("paymentNo", info.getPaymentNo())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The key is spelled "singnedPayStr", as the server's reply uses it; a
                            // missing key makes getString throw JSONException, which the catch
                            // below turns into the same "无法支付" toast.
                            String signedPayStr = jsonObject.getString("singnedPayStr");
                            if (signedPayStr.equals("")) {
                                ToastUtils.show(context, "无法支付");
                            } else {
                                // Only a non-empty signed string is handed to the Alipay SDK.
                                launchAlipay(signedPayStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(context, "无法支付");
                        }
                    }

                    @Override
                    public void onFailure(int paramInt, String paramString) {
                        ToastUtils.show(context, paramString);
                    }

                    @Override
                    public void onAfter(int paramInt) {
                        DialogUtils.dismissLoading();
                    }
                });
    }


    /**
     * Holds the signed order string for the worker thread that launchAlipay starts.
     */
    private String signedPayStr;

    /**
     * 拉起支付宝支付
     */
    private void launchAlipay(String signedPayStr) {
        this.signedPayStr = signedPayStr;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user finishes in Alipay, so it runs on this worker
                // thread instead of the UI thread.
                PayTask alipay = new PayTask(ReletActivity.this);
                String result = alipay.pay(ReletActivity.this.signedPayStr, true);
                Log.i("msp", result);
                Message msg = new Message();
                msg.what = ALIPAY_RESULT;
                msg.obj = result;
                // Hands the raw result to mHandler, so the status is read and the UI is changed on
                // the main thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 签约订单，生成新的交易订单并返回
     */

    private void submitRenew() {
        // With no network, only a toast is shown and no loading dialog is opened.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else {
            // The loading dialog opened here is closed in onAfter and also in onFailure.
            DialogUtils.showLoading(context, false);
            RequestParams requestParams = new RequestParams();
            requestParams.put("tripId", trip.getId());
            // endTime is sent as epoch milliseconds in decimal text: the picked time, or the
            // original end time if none was picked.
            requestParams.put("endTime", returnTime + "");
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/longHire/renewal")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                    .params(requestParams.getParams())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String s) {
                            // The reply wraps the new trip and, when the renewal has to be paid
                            // for, its payment.
                            NewPayVo newPayVo = JSON.parseObject(s, NewPayVo.class);
                            NewPayInfo payInfo = newPayVo.getPayment();
                            // No payment object means the renewal needs no charge, so the screen
                            // just reports success and closes.
                            if (payInfo==null){
                                ToastUtils.show(context,"续约成功");
                                finish();
                                return;
                            }
                            // Stores the new trip id so that the Alipay success handler can open
                            // that trip's order detail.
                            MyApplication.getInstance().setTripId(newPayVo.getTrip().getId());
                            showPayDialog(payInfo);
                        }

                        @Override
                        public void onFailure(int paramInt, String paramString) {
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, paramString);
                        }

                        @Override
                        public void onAfter(int paramInt) {
                            DialogUtils.dismissLoading();
                        }
                    });
        }
    }
    /**
     * Public static flag set by payByWechat's callback: true when a signed WeChat request was
     * sent, false when the server returned no sign.
     */
    public static boolean wxPayStarted = false;
}
