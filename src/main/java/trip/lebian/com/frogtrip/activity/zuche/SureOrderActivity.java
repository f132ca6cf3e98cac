/*
 * Shows the order-confirmation screen for renting one car and carries the order from time
 * selection through submission to payment. The car arrives as a serialized CarAllInfo under the
 * "info" extra, and the application's rent type selects daily pricing (1) or monthly pricing (any
 * other value). Each time pick writes startTimeMillis or endTimeMillis and reruns
 * updateDailyDuration or updateMonthlyDuration, which round the span up to whole days or 30-day
 * months and refresh the fee views and totalPrice. The usage address is loaded from the server on
 * start or returned by the address screens, and its id is kept in addressId. Submitting sends the
 * address, car and both timestamps, stores the returned trip id and builds a payment dialog; the
 * chosen method fetches a signed order and hands it to the Alipay or WeChat SDK, and the Alipay
 * result returns to the main thread through messageHandler.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import com.alipay.sdk.app.PayTask;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.DateTimePicker;
import trip.lebian.com.frogtrip.dialog.CustomDialog;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.pay.PayResult;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.CarAllInfo;
import trip.lebian.com.frogtrip.vo.NewPayInfo;
import trip.lebian.com.frogtrip.vo.NewPayVo;
import trip.lebian.com.frogtrip.vo.UseAddressInfo;
import trip.lebian.com.frogtrip.vo.UserAddressVo;
import trip.lebian.com.frogtrip.vo.WechatPayVO;

/**
 * 确认订单
 */

public class SureOrderActivity extends BaseActivity {

    /**
     * Set by payByWechat: true when the server reply carried a non-empty sign and the request was
     * passed to sendWechatPay, false when the sign was empty or null; being static, the value
     * outlives this activity and is shared by every instance.
     */
    public static boolean wechatPaySigned = false;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the
     * address-list screen (1) from the new-address screen (2).
     */
    public static final int REQUEST_PICK_ADDRESS = 1;
    public static final int REQUEST_NEW_ADDRESS = 2;

    private Context context = this;
    private TextView titleView;
    private TextView submitView;
    private TextView dayCountView;
    private TextView moneyView;
    private TextView setAddressView;
    private RelativeLayout yongcheLayout;
    private RelativeLayout huancheLayout;
    private RelativeLayout addressLayout;
    private TextView pickupTimeView;
    private TextView returnTimeView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView durationView;
    private TextView carModelView;
    private TextView plateNumberView;
    private TextView priceView;

    private CarAllInfo carInfo;
    private IWXAPI wxApi;
    private String alipayPayString;
    private CustomDialog payDialog;
    /**
     * Any value other than 0 or 1, including this starting 10, makes the pay button only prompt
     * for a choice; the two method rows in the pay dialog overwrite it.
     */
    private int payMethod = 10;//支付方式：0 支付宝，1 微信，默认未选择
    /**
     * Id sent with the order; filled by loadDefaultAddress from the first listed address, or by
     * the result of either address screen.
     */
    private String addressId = "";
    /**
     * Fields of the current time, captured once in initData; startMonth is 1-based (Calendar month
     * + 1), so code that writes it back into a Calendar subtracts 1.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    /**
     * Fee from the last successful duration update: whole units times the car's per-day or
     * per-month price.
     */
    private float totalPrice = 0;
    /**
     * Picker upper bound of 10 × 365 days. 10*365*24*60*60 is 315,360,000 and still fits an int;
     * the final 1000L makes the last multiplication long, because 315,360,000,000 ms would
     * overflow int.
     */
    long maxRentMillis = 10 * 365 * 24 * 60 * 60 * 1000L;
    long oneDayMillis = 1 * 24 * 60 * 60 * 1000L;
    long thirtyDaysMillis = 30L * 24 * 60 * 60 * 1000L;
    /**
     * Minimum lead before pickup: 181 × 60 × 1000 = 10,860,000 ms, one minute over three hours; it
     * is the picker minimum and is added to the default start time.
     */
    long minLeadMillis = 181 * 60 * 1000L;
    /**
     * Shared by formatDateTime; SimpleDateFormat is not thread-safe, and every call in this class
     * runs on the main thread.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Scratch calendar reused by initData and the pickers to build timestamps; fields set earlier
     * carry over, which initData relies on when it changes only the minute or the day for the
     * default end.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Epoch-millisecond pickup and return times; the duration methods subtract them and
     * submitOrder sends them.
     */
    private long startTimeMillis = 0;
    private long endTimeMillis = 0;


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_sure_order);
    }

    @Override
    protected void initView() {
        // toolbar is not declared in this class and comes from BaseActivity; its own title is
        // blanked because titleView below shows the screen title.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);

        titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText("确认订单");
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);


        dayCountView = findViewById(R.id.tv_ac_sureorder_tianshu);
        moneyView = findViewById(R.id.tv_ac_sureorder_money);
        durationView = findViewById(R.id.tv_ac_sureorder_detail);
        submitView = findViewById(R.id.tv_ac_sureorder_tijiao);
        setAddressView = findViewById(R.id.tv_ac_sureorder_set);
        yongcheLayout = findViewById(R.id.yongche);
        huancheLayout = findViewById(R.id.huanche);
        pickupTimeView = findViewById(R.id.tv_yongche);
        returnTimeView = findViewById(R.id.tv_huanche);
        addressLayout = findViewById(R.id.rl_ac_sureorder_list);
        nameView = findViewById(R.id.tv_ac_sureorder_name);
        phoneView = findViewById(R.id.tv_ac_sureorder_phone);
        addressView = findViewById(R.id.tv_ac_sureorder_address);
        carModelView = findViewById(R.id.tv_ac_sureorder_carmodel);
        plateNumberView = findViewById(R.id.tv_ac_sureorder_platnum);
        priceView = findViewById(R.id.tv_ac_sureorder_price);
    }

    @Override
    protected void initData() {
        // The caller must put a CarAllInfo under "info"; if the intent has no extras, getExtras()
        // returns null and this line throws.
        carInfo = (CarAllInfo) getIntent().getExtras().getSerializable("info");
        // The WeChat API object is created and registered here, before any payment, because
        // sendWechatPay later calls sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(SureOrderActivity.this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");


        // now is read once: its fields seed startYear through startMinute and its millis feed the
        // default labels, so both agree on the same instant.
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH) + 1;
        startDay = now.get(Calendar.DAY_OF_MONTH);
        startHour = now.get(Calendar.HOUR_OF_DAY);
        startMinute = now.get(Calendar.MINUTE);

        carModelView.setText(carInfo.getCarModel());
        plateNumberView.setText(carInfo.getPlateNumber());
        // Rent type 1 prices per day; any other value prices per month, and onClick applies the
        // same test to choose the mode passed to the pickers.
        if (MyApplication.getInstance().getRentType() == 1) {
            priceView.setText("¥" + carInfo.getExpensesPerDay() + "/天");
            // Default pickup is now plus the 181-minute lead, with return one minute later, so the
            // opening span is 60,000 ms and updateDailyDuration rounds it up to one day.
            pickupTimeView.setText(formatDateTime(now.getTimeInMillis() + minLeadMillis));
            returnTimeView.setText(formatDateTime(now.getTimeInMillis() + minLeadMillis + 60 * 1000L));

            // Rebuilds the current time with seconds set to zero, so the stored timestamps start
            // on a whole minute; the labels above drop seconds in formatting and show the same
            // minute.
            calendar.set(Calendar.YEAR, startYear);
            calendar.set(Calendar.MONTH, startMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            calendar.set(Calendar.MINUTE, startMinute);
            calendar.set(Calendar.SECOND, 0);
            startTimeMillis = calendar.getTimeInMillis() + minLeadMillis;
            // Calendar is lenient by default, so minute 60 rolls over: a start at 10:59 gives an
            // end at 11:00 here.
            calendar.set(Calendar.MINUTE, startMinute + 1);//默认还车至借车时间加一分钟
            endTimeMillis = calendar.getTimeInMillis() + minLeadMillis;
            updateDailyDuration(startTimeMillis, endTimeMillis);
        } else {
            // Monthly default: the return label shows 24 hours from now, but endTimeMillis below
            // is the same minute tomorrow without the lead, so the stored span is 1440 − 181 =
            // 1259 minutes, about 0.87 day, which updateMonthlyDuration rounds up to one month.
            priceView.setText("¥" + carInfo.getExpensesPerMonth() + "/月");
            pickupTimeView.setText(formatDateTime(now.getTimeInMillis() + minLeadMillis));
            returnTimeView.setText(formatDateTime(now.getTimeInMillis() + oneDayMillis));

            calendar.set(Calendar.YEAR, startYear);
            calendar.set(Calendar.MONTH, startMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            calendar.set(Calendar.MINUTE, startMinute);
            calendar.set(Calendar.SECOND, 0);
            startTimeMillis = calendar.getTimeInMillis() + minLeadMillis;
            // Lenient rollover again: day 32 in a 31-day month becomes the 1st of the next month.
            calendar.set(Calendar.DAY_OF_MONTH, startDay + 1);//默认还车至借车时间加一天
            endTimeMillis = calendar.getTimeInMillis();
            updateMonthlyDuration(startTimeMillis, endTimeMillis);
        }

        // The address request is asynchronous, so addressId keeps its initial value until the
        // response arrives.
        loadDefaultAddress();
    }

    private String formatTwoDigits(String s) {
        String tempStr = "";
        if (Integer.valueOf(s) < 10) {
            tempStr = "0" + s;
        } else {
            tempStr = s + "";
        }
        return tempStr;
    }

    @Override
    protected void initClick() {
        // All five views share the single onClick below, which dispatches on the view id.
        submitView.setOnClickListener(this);
        setAddressView.setOnClickListener(this);
        yongcheLayout.setOnClickListener(this);
        huancheLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Address taps open another screen for a result, which onActivityResult handles; the time
        // rows open wheel pickers.
        if (v != null) {
            switch (v.getId()) {
                case R.id.rl_ac_sureorder_list:
                    Intent goAddress = new Intent(context, UseCarAddressActivity.class);
                    startActivityForResult(goAddress, REQUEST_PICK_ADDRESS);
                    break;
                // Daily mode passes 1 and monthly mode 2; the value selects which duration method
                // runs after a pick and, for the return picker, also the earliest allowed time.
                case R.id.yongche:
                    if (MyApplication.getInstance().getRentType() == 1) {//点击用车时间
                        showPickupPicker(1);
                    } else {
                        showPickupPicker(2);
                    }
                    break;
                case R.id.huanche:
                    if (MyApplication.getInstance().getRentType() == 1) {//点击还车时间
                        showReturnPicker(1);
                    } else {
                        showReturnPicker(2);
                    }
                    break;
                // submitOrder sends the current addressId, startTimeMillis and endTimeMillis as
                // they stand.
                case R.id.tv_ac_sureorder_tijiao:
                    submitOrder();
                    break;
                case R.id.tv_ac_sureorder_set:
                    Intent goAdd = new Intent(context, NewAddressActivity.class);
                    startActivityForResult(goAdd, REQUEST_NEW_ADDRESS);
                    break;

            }
        }
    }

    // 用车 时间选择
    private void showPickupPicker(int type) {
        // The wheel allows times from now plus the 181-minute lead up to ten years ahead; a pick
        // replaces startTimeMillis and recomputes against the current end, and if the new start is
        // not before that end the duration method changes nothing.
        TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        startTimeMillis = millseconds;
                        pickupTimeView.setText(formatDateTime(millseconds));
                        if (type == 1) {
                            updateDailyDuration(startTimeMillis, endTimeMillis);
                        } else {
                            updateMonthlyDuration(startTimeMillis, endTimeMillis);
                        }
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() + minLeadMillis)//至少提前三个小时
                .setMaxMillseconds(System.currentTimeMillis() + maxRentMillis)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.result_view))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.colorGreen))
                .setWheelItemTextSize(12)
                .build();
        // Shown through the support fragment manager under the tag "all", the same tag the return
        // picker uses.
        mDialogAll.show(getSupportFragmentManager(), "all");
    }

    // 还车  时间选择
    private void showReturnPicker(int type) {
        // Earliest return is now plus 181 minutes for daily rent or now plus one day for monthly
        // rent; both are measured from now, not from the chosen pickup, so a return at or before
        // the pickup makes the duration methods skip their update.
        long currentTime = System.currentTimeMillis();
        long minReturnTime = 0;
        if (type == 1) {
            minReturnTime = currentTime + minLeadMillis;
        } else {
            minReturnTime = currentTime + oneDayMillis;
        }
        TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // Replaces endTimeMillis and recomputes with the current start; the label
                        // is written in formatDateTime's yyyy-MM-dd HH:mm form.
                        endTimeMillis = millseconds;
                        returnTimeView.setText(formatDateTime(millseconds));
                        if (type == 1) {
                            updateDailyDuration(startTimeMillis, endTimeMillis);
                        } else {
                            updateMonthlyDuration(startTimeMillis, endTimeMillis);
                        }
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(minReturnTime)
                .setMaxMillseconds(System.currentTimeMillis() + maxRentMillis)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.result_view))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.colorGreen))
                .setWheelItemTextSize(12)
                .build();
        mDialogAll.show(getSupportFragmentManager(), "all");
    }

    // 把时间戳转成yyyy-MM-dd HH:mm的日期格式
    public String formatDateTime(long time) {
        // The formatter was built without a time zone, so the text is in the device's default
        // zone; seconds and milliseconds are dropped.
        Date date = new Date(time);
        String dateStr = dateFormat.format(date);
        return dateStr;
    }

    // 弹出时间选择框
    private void showTimeDialog(final int type) {
        final LinearLayout yongcheLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_yongche, null);
        DateTimePicker mDateTimePicker = new DateTimePicker(context);
        mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker dp, int year, int month, int day,
                             int hour, int minute) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                if (type == 0) {
                    startTimeMillis = calendar.getTimeInMillis();//点击用车时间时,startTimeMillis设值
                    Log.e(TAG, "onDateTimeChanged: 1" + startTimeMillis);
                    pickupTimeView.setText((month + 1) + "月" + day + "日" + hour + "时");
                    updateDailyDuration(startTimeMillis, endTimeMillis);
                } else {
                    endTimeMillis = calendar.getTimeInMillis();//点击还车时间时,endTimeMillis设值
                    returnTimeView.setText((month + 1) + "月" + day + "日" + hour + "时");
                    updateDailyDuration(startTimeMillis, endTimeMillis);
                    Log.e(TAG, "onDateTimeChanged: 2" + endTimeMillis);
                }
            }
        });

        //如果该view已经有一个父view，必须首先把它从父元素中移出。即调用parentVIew.removeView(subView);
        //而后就可以给它赋另一个view作子view。或者将其子元素的view移除也行
        if (yongcheLayout.getChildCount() > 2) {
            yongcheLayout.removeViewAt(2);
        }
        yongcheLayout.addView(mDateTimePicker, 2);

        final CustomDialog dialog = new CustomDialog.CustomDialogBuilder(context).setView(yongcheLayout).setCancelable(false).setCanceledOnTouchOutside(true).build();
        yongcheLayout.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yongcheLayout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 按天
    private void updateDailyDuration(long parseLong, long end) {
        Log.e(TAG, "setYongcheTime: " + parseLong + "     " + end);
        // Rounds the span up to whole days: any remainder beyond a multiple of 24 hours adds one
        // day. Example: 25 h gives distanceDay 1 with 1 hour left, so 2 days; exactly 48 h gives 2
        // with 0 left, so 2 days; the default 60,000 ms span gives 0 with about 0.017 h left, so 1
        // day.
        long millis = end - parseLong;
        // A span of zero or less returns without touching any view, so the previous duration, fee
        // and totalPrice remain.
        if (millis > 0) {//用车时间<还车时间，此时正常执行

            // distanceHour keeps the fraction through float division, while distanceDay truncates
            // through long division; for example, 30 h gives 1.25 for totalDays but 1 for
            // distanceDay.
            float distanceHour = (float) millis / 1000 / 60 / 60;//相差几个小时
            long distanceDay = (millis / 1000 / 60 / 60) / 24;//相差几天
            float totalDays = (distanceHour) / 24;//相差天数（含小数）
            Log.e(TAG, "setYongcheTime: " + totalDays);
            if (totalDays < 0) {
                durationView.setText("用车时长：1天（不满24小时按一天计算）");
                dayCountView.setVisibility(View.INVISIBLE);
                moneyView.setVisibility(View.INVISIBLE);
            } else {
                dayCountView.setVisibility(View.VISIBLE);
                moneyView.setVisibility(View.VISIBLE);
                // Float % keeps fractional hours: 24.5 h leaves 0.5, which counts as a remainder
                // and adds a day.
                float hours = distanceHour % 24;
                if (hours > 0) {//超出天数的部分有小时
                    distanceDay = distanceDay + 1;
                    durationView.setText("用车时长：" + (distanceDay) + "天（不满24小时按一天计算）");
                    dayCountView.setText("¥" + carInfo.getExpensesPerDay() + "x" + (distanceDay) + "天");
                    // The shown total and totalPrice use the same product; at a per-day price of
                    // 200 for 2 days, the float 400 is concatenated as ¥400.0.
                    moneyView.setText("¥" + Float.valueOf(carInfo.getExpensesPerDay()) * (distanceDay));
                    totalPrice = (distanceDay) * Float.valueOf(carInfo.getExpensesPerDay());
                } else {
                    if (distanceDay == 0 && distanceHour > 0) {//不足一天时按一天算
                        distanceDay = 1;
                    }
                    durationView.setText("用车时长：" + (distanceDay) + "天（不满24小时按一天计算）");
                    dayCountView.setText("¥" + carInfo.getExpensesPerDay() + "x" + (distanceDay) + "天");
                    moneyView.setText("¥" + Float.valueOf(carInfo.getExpensesPerDay()) * (distanceDay));
                    totalPrice = (distanceDay) * Float.valueOf(carInfo.getExpensesPerDay());
                }

            }
        }
    }

    // 按月 显示日期选择框

    /**
     * @param mStartAndEnd:1表示起始时间，2表示结束时间
     */
    public void showDatePicker(final int mStartAndEnd) {
        // Date-only picker for the monthly mode. The range runs from the day captured in initData
        // to January 11 ten years later, with that captured day preselected; mStartAndEnd 1 writes
        // the start and any other value writes the end.
        DatePicker datePicker = new DatePicker(this);

        datePicker.setCanceledOnTouchOutside(true);
        datePicker.setUseWeight(true);
        datePicker.setTextSize(15);
        datePicker.setRangeStart(startYear, startMonth, startDay);
        datePicker.setRangeEnd(startYear + 10, 1, 11);
        datePicker.setSelectedItem(startYear, startMonth, startDay);
        datePicker.setLabel("年", "月", "日", "时", "分");
        datePicker.setCycleDisable(true);
        datePicker.setTextColor(Color.GREEN);
        datePicker.setLabelTextColor(Color.GREEN);
        datePicker.setTopLineColor(Color.GREEN);

        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                Log.e(TAG, "onDatePicked: " + year + "  " + month);
                // The picker returns strings with a 1-based month, hence the −1; hour and minute
                // come from startHour and startMinute, so a start and end picked here differ by
                // whole days.
                calendar.set(Calendar.YEAR, Integer.valueOf(year));
                calendar.set(Calendar.MONTH, Integer.valueOf(month) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startHour));
                calendar.set(Calendar.MINUTE, Integer.valueOf(startMinute));
                calendar.set(Calendar.SECOND, 0);
                if (mStartAndEnd == 1) {
                    startTimeMillis = calendar.getTimeInMillis();//点击用车时间时,startTimeMillis设值
                } else {
                    endTimeMillis = calendar.getTimeInMillis();//点击还车时间时,endTimeMillis设值
                }
                // The duration is recomputed before the label changes; these labels use a
                // year-month-day form, not formatDateTime's pattern.
                updateMonthlyDuration(startTimeMillis, endTimeMillis);
                if (mStartAndEnd == 1) {
                    pickupTimeView.setText(year + "年" + month + "月" + day + "日");//用户选择的用车日期
                } else {
                    returnTimeView.setText(year + "年" + month + "月" + day + "日");//用户选择的还车日期
                }

                Log.e(TAG, "onDatePicked: " + startTimeMillis + "    " + endTimeMillis);
            }
        });

        datePicker.show();
    }

    // 按月计算租赁时长和费用
    private void updateMonthlyDuration(long parseLong, long end) {
        Log.e(TAG, "setMonth: " + parseLong + "     " + end);
        // Rounds the span up to whole 30-day blocks, not calendar months. Example: 45 days gives
        // distanceMonth 1 with 15 days left, so 2 months; exactly 60 days gives 2 with 0 left, so
        // 2 months. A span of zero or less returns with nothing changed.
        long millis = end - parseLong;
        if (millis > 0) {//用车时间<还车时间，此时正常执行
            float distanceDay = (float) millis / 1000 / 60 / 60 / 24;//相差几天
            float distanceMonthDay = distanceDay / 30;//相差月数（含小数）
            long distanceMonth = (millis / 1000 / 60 / 60 / 24) / 30;//相差整月数
            if (distanceMonthDay < 0) {
                durationView.setText("用车时长：1个月（不满一个月按一个月计算）");
                dayCountView.setVisibility(View.INVISIBLE);
                moneyView.setVisibility(View.INVISIBLE);
            } else {
                dayCountView.setVisibility(View.VISIBLE);
                moneyView.setVisibility(View.VISIBLE);
                // Float % keeps partial days: 30 days and one hour leaves about 0.04, which still
                // adds a month.
                float days = distanceDay % 30;
                if (days > 0) {//超出整月的部分有天数
                    distanceMonth = distanceMonth + 1;
                    durationView.setText("用车时长：" + (distanceMonth) + "个月（不满30天按一个月计算）");
                    dayCountView.setText("¥" + carInfo.getExpensesPerMonth() + "x" + (distanceMonth) + "个月");
                    moneyView.setText("¥" + Float.valueOf(carInfo.getExpensesPerMonth()) * (distanceMonth));
                    // Fee equals months times the per-month price; at 3000 for 2 months,
                    // totalPrice is 6000 and the view shows ¥6000.0.
                    totalPrice = (distanceMonth) * Float.valueOf(carInfo.getExpensesPerMonth());
                } else {
                    if (distanceMonth == 0 && distanceDay > 0) {//不足一个月时按一个月算
                        distanceMonth = 1;
                    }
                    durationView.setText("用车时长：" + (distanceMonth) + "个月（不满30天按一个月计算）");
                    dayCountView.setText("¥" + carInfo.getExpensesPerMonth() + "x" + (distanceMonth) + "个月");
                    moneyView.setText("¥" + Float.valueOf(carInfo.getExpensesPerMonth()) * (distanceMonth));
                    totalPrice = (distanceMonth) * Float.valueOf(carInfo.getExpensesPerMonth());
                }

            }
        }
    }


    /**
     * Builds the payment chooser for the NewPayInfo from submitOrder and stores it in payDialog;
     * the pay button reads payMethod, which only the wx and ali rows set.
     */
    private void showPayDialog(final NewPayInfo m) {
        View payView = LayoutInflater.from(context).inflate(R.layout.pay_changzu_layout, null);
        final ImageView wxIcon = (ImageView) payView.findViewById(R.id.iv_wx);
        final ImageView aliIcon = (ImageView) payView.findViewById(R.id.iv_ali);
        ImageView closeIcon = (ImageView) payView.findViewById(R.id.iv_pay_close);
        TextView pay = (TextView) payView.findViewById(R.id.tv_pay_sure);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 starts the Alipay request and 1 the WeChat request; the dialog is dismissed as
                // soon as the request is sent, before any server answer arrives.
                if (payMethod == 0) {
                    payByAlipay(m);
                    payDialog.dismiss();
                } else if (payMethod == 1) {
                    payByWechat(m);
                    payDialog.dismiss();
                } else {
                    ToastUtils.show(context, "请选择支付方式");
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing abandons payment: it finishes the activity that MyApplication holds
                // under "CarDetailActivity", then this one, so the user leaves both screens.
                if (payDialog != null) {
                    MyApplication.getInstance().getActivity("CarDetailActivity").finish();
                    payDialog.dismiss();
                    finish();
                }
            }
        });

        // An empty listener makes the root view clickable, so taps on the dialog background are
        // consumed and do nothing.
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        payView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a row only sets payMethod and swaps the two check images; nothing is
                // sent until the pay button is tapped.
                payMethod = 1;
                wxIcon.setImageResource(R.mipmap.btn_selected);
                aliIcon.setImageResource(R.mipmap.btn_normal);
            }
        });
        payView.findViewById(R.id.ll_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMethod = 0;
                aliIcon.setImageResource(R.mipmap.btn_selected);
                wxIcon.setImageResource(R.mipmap.btn_normal);
            }
        });
        // Dialog width is the screen width from DensityUtil minus 75.
        payDialog = new CustomDialog.CustomDialogBuilder(context).setView(payView).setCancelable(false).setSize(DensityUtil.getScreenWidth(context) - 75, 0).build();

    }

    private void payByWechat(NewPayInfo m) {
        // POSTs the payment number and real pay amount with the user's bearer token; the reply
        // carries the already signed WeChat prepay fields, so no signing happens on the device.
        OkHttpUtils.post().tag(SureOrderActivity.this).url(BaseURL.BASE_URL + "/rest/api/wxpay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(SureOrderActivity.this).getToken())
                .addParams("amount", m.getRealPayAmount())
                .addParams("paymentNo", m.getPaymentNo()).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String job) {
                WechatPayVO j = com.alibaba.fastjson.JSON.parseObject(job, WechatPayVO.class);
                // An empty or null sign clears the flag and shows only a toast; otherwise the
                // reply goes to sendWechatPay.
                if (TextUtils.isEmpty(j.getSign())) {
                    wechatPaySigned = false;
                    Toast.makeText(SureOrderActivity.this, "无法支付", Toast.LENGTH_SHORT).show();
                } else {
                    wechatPaySigned = true;
                    sendWechatPay(j);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtils.show(context, error);

            }

            @Override
            public void onAfter(int statusCode) {
                // Hides the loading indicator once the request has finished.
                DialogUtils.dismissLoading();
            }
        });
    }

    // 调起微信支付
    private void sendWechatPay(WechatPayVO j) {
        // Copies each field of the server reply unchanged into the SDK request; the sign was
        // computed over these values, so they must not be altered.
        PayReq request = new PayReq();
        request.appId = j.getAppid();
        request.partnerId = j.getPartnerid();
        request.prepayId = j.getPrepayid();
        request.packageValue = j.getPackageValue();
        request.nonceStr = j.getNoncestr();
        request.timeStamp = j.getTimestamp();
        request.sign = j.getSign();
        wxApi.sendReq(request);
    }

    // 支付宝支付
    private void payByAlipay(NewPayInfo m) {
        Log.e(TAG, "ali: " + m.getPaymentNo() + "   " + m.getRealPayAmount());
        // Same request shape as the WeChat path but on the alipay endpoint; the reply is a JSON
        // object whose "singnedPayStr" key holds the signed order string.
        OkHttpUtils.post().tag(SureOrderActivity.this).url(BaseURL.BASE_URL + "/rest/api/alipay/order")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(SureOrderActivity.this).getToken())
                .addParams("amount", m.getRealPayAmount())
                .addParams("paymentNo", m.getPaymentNo()).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String job) {
                try {
                    JSONObject obj = new JSONObject(job);
                    // getString throws JSONException when the key is absent, and the catch turns
                    // that into the same cannot-pay toast as an empty value.
                    String singnedPayStr = obj.getString("singnedPayStr");
                    if (singnedPayStr.equals("")) {
                        ToastUtils.show(context, "无法支付");
                    } else {
                        startAlipay(singnedPayStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "无法支付");
                }

            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtils.show(context, error);

            }

            @Override
            public void onAfter(int statusCode) {
                DialogUtils.dismissLoading();
            }
        });
    }

    private void startAlipay(final String singnedPayStr) {
        // The signed string is kept in a field for the worker thread; PayTask.pay blocks until the
        // payment flow ends, which is why it runs off the main thread.
        alipayPayString = singnedPayStr;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SureOrderActivity.this);
                String result = alipay.pay(alipayPayString, true);
                Log.i("msp", result);
                // The raw result string travels back under ALI_PAY_FLAG, so it is parsed and shown
                // on the handler's thread instead of the worker.
                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code that handleMessage matches; messages with any other what are ignored.
     */
    private static final int ALI_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(context, "支付成功");
                        // On success it opens OrderDetailActivity without finishing this screen;
                        // any other status only shows a failure toast and leaves the user here.
                        startActivity(new Intent(SureOrderActivity.this, OrderDetailActivity.class));
                    } else {
                        ToastUtils.show(context, "支付失败");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly created address replaces the set prompt with the address block and adopts the
        // returned id; data must carry extras with name, phone, address and id.
        if (requestCode == REQUEST_NEW_ADDRESS && resultCode == RESULT_OK) {//新增地址
            setAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            Bundle bundle = data.getExtras();
            String name = bundle.getString("name");
            String phone = bundle.getString("phone");
            String address = bundle.getString("address");
            nameView.setText("租车人：" + name);
            phoneView.setText(phone);
            addressView.setText("用车地址：" + address);
            addressId = bundle.getString("id");

        }

        // The list screen opens only from a tap on the address block, which is therefore visible,
        // so an OK result just refills its texts and addressId.
        if (requestCode == REQUEST_PICK_ADDRESS) {//选择地址回调
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String name = bundle.getString("name");
                String phone = bundle.getString("phone");
                String address = bundle.getString("address");
                nameView.setText("租车人：" + name);
                phoneView.setText(phone);
                addressView.setText("用车地址：" + address);
                addressId = bundle.getString("id");

            } else {//取消选择地址后，设置默认使用车地址，如果用户数据表中没有使用车地址，显示'设置使用车地址’文字；否则显示设置默认使用车地址
                loadDefaultAddress();
            }
        }
        // Passing the result to super lets the base classes and any fragments see results this
        // method does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求一次该用户的使用车地址，判断查询到的使用车地址个数：
     * 1.若等于0则显示设置使用车地址
     * 2.若大于0则界面显示第一条地址
     */
    private void loadDefaultAddress() {
        // When offline the method returns before the loading indicator is shown, leaving the
        // address area as it was.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
            return;
        }
        DialogUtils.showLoading(context, false);
        OkHttpUtils.post().tag(context).url(BaseURL.BASE_URL + "/rest/api/useCarAddress/list")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String job) {
                // fastjson maps the reply to UserAddressVo; a null result is ignored, and a
                // non-null one must carry a list, because its size is read without a null check.
                UserAddressVo ad = com.alibaba.fastjson.JSON.parseObject(job, UserAddressVo.class);
                if (null != ad) {
                    List<UseAddressInfo> uses = ad.getAddressList();
                    if (uses.size() > 0) {
                        addressLayout.setVisibility(View.VISIBLE);
                        setAddressView.setVisibility(View.GONE);
                        // The first entry's id becomes addressId, so submitOrder uses it unless
                        // the user picks or creates another.
                        nameView.setText("租车人：" + uses.get(0).getLinkman());
                        phoneView.setText(uses.get(0).getPhone());
                        addressView.setText("用车地址：" + uses.get(0).getAddress());
                        addressId = uses.get(0).getAddressId();
                    } else {
                        setAddressView.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                    }


                }
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtils.show(context, error);
                DialogUtils.dismissLoading();
                // On failure the set prompt is shown so the user can add an address;
                // dismissLoading is also called again by onAfter.
                setAddressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int statusCode) {
                DialogUtils.dismissLoading();
            }
        });
    }


    // 提交订单
    private void submitOrder() {
        // When offline it returns before the loading indicator is shown, so nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
            return;
        }
        DialogUtils.showLoading(context, false);
        RequestParams params = new RequestParams();
        // The fields are sent as GET query parameters: the timestamps as decimal strings of epoch
        // milliseconds, and carId from the CarAllInfo passed in.
        params.put("addressId", addressId);
        params.put("carId", carInfo.getId());
        params.put("startTime", startTimeMillis + "");
        params.put("endTime", endTimeMillis + "");
        ((GetBuilder) ((GetBuilder) OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/api/longHire/reserved")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken()))
                .params(params.getParams())).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String job) {
                // The reply holds the payment, which builds the pay dialog, and the trip, whose id
                // is stored in MyApplication; both s and its trip must be non-null or this
                // callback throws.
                NewPayVo s = com.alibaba.fastjson.JSON.parseObject(job, NewPayVo.class);
                NewPayInfo m = s.getPayment();
                MyApplication.getInstance().setTripId(s.getTrip().getId());
                showPayDialog(m);
            }

            @Override
            public void onFailure(int code, String error) {
                DialogUtils.dismissLoading();
                ToastUtils.show(context, error);

            }

            @Override
            public void onAfter(int statusCode) {
                DialogUtils.dismissLoading();
            }
        });
    }


}
