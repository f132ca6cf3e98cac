/*
 * Lets the user set a rent-out time window, a subsidy choice and an optional return address, then
 * submits them with an HTTP GET. initData reads the intent extras and seeds six NumberPickers from
 * the current date. Three checkboxes act as one exclusive group through uncheckOthers and keep
 * subsidyType in step. Tapping the go view runs checkInput, which fills rentStartTime and
 * rentEndTime; then submitRentOut refreshes the access token if it has expired before
 * postRentOutStatus sends the request. The server's rentOutStatus is returned to the caller via
 * setResult, and request code 50 carries a picked address back from AddressSetActivity.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.MarqueeTextView;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 出租设置
 */
public class CheZhuSetActivity extends BaseActivity {

    /**
     * The activity itself, used as the Context for toasts, dialogs, preferences and as the tag on
     * the HTTP requests.
     */
    private Context context = this;
    /**
     * Starts empty and is reset to empty in initData when the intent extra is missing, so the
     * equals("") checks there and in postRentOutStatus have a string to call on.
     */
    private String returnAddress = "";
    private String returnAddressId = "";
    private TextView titleView;
    private NumberPicker startDayPicker;
    private NumberPicker startHourPicker;
    private NumberPicker startMinutePicker;
    private NumberPicker endDayPicker;
    private NumberPicker endHourPicker;
    private NumberPicker endMinutePicker;
    private LinearLayout allSubsidyLayout;
    private LinearLayout hourSubsidyLayout;
    private LinearLayout noSubsidyLayout;
    private CheckBox allSubsidyCheck;
    private CheckBox hourSubsidyCheck;
    private CheckBox noSubsidyCheck;
    private EditText allSubsidyInput;
    private EditText hourSubsidyInput;
    private TextView goView;
    private MarqueeTextView returnAddressView;
    /**
     * Filled in initData in the order fixed, hourly, none; uncheckOthers walks this list to keep
     * at most one box checked.
     */
    private List<CheckBox> subsidyCheckBoxes = new ArrayList<>();
    /**
     * Epoch milliseconds written by checkInput and read by postRentOutStatus, so checkInput must
     * succeed before any submit.
     */
    private long rentStartTime, rentEndTime;
    /**
     * Captured once in initData; currentMonth is 1 to 12 because Calendar.MONTH is shifted by one,
     * matching the MM part of the pattern in checkInput.
     */
    private int currentYear, currentMonth, currentDay;
    //出租状态
    private int status;
    //补贴方式：0是未设置，1是固定金额，2是按小时，3是不补贴
    private int subsidyType = 3;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_che_zhu_set);
        // Tints the status bar with the app's status colour after the layout is set.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        //加载titleBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //加载Title
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        // Empties the toolbar's own title so that only the centred title text view shows a
        // heading.
        toolbar.setTitle("");
        titleView.setText("出租设置");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        startDayPicker = (NumberPicker) findViewById(R.id.np1);
        startHourPicker = (NumberPicker) findViewById(R.id.np2);
        startMinutePicker = (NumberPicker) findViewById(R.id.np3);
        endDayPicker = (NumberPicker) findViewById(R.id.numberpicker1);
        endHourPicker = (NumberPicker) findViewById(R.id.numberpicker2);
        endMinutePicker = (NumberPicker) findViewById(R.id.numberpicker3);
        allSubsidyLayout = (LinearLayout) findViewById(R.id.ll_ac_chezhuset_allbutie);
        hourSubsidyLayout = (LinearLayout) findViewById(R.id.ll_ac_chezhuset_shibutie);
        noSubsidyLayout = (LinearLayout) findViewById(R.id.ll_ac_chezhuset_bubutie);
        allSubsidyCheck = (CheckBox) findViewById(R.id.cb_ac_chezhuset_allbutie);
        hourSubsidyCheck = (CheckBox) findViewById(R.id.cb_ac_chezhuset_shibutie);
        noSubsidyCheck = (CheckBox) findViewById(R.id.cb_ac_chezhuset_bubutie);
        allSubsidyInput = (EditText) findViewById(R.id.et_ac_chezhuset_allbutie);
        hourSubsidyInput = (EditText) findViewById(R.id.et_ac_chezhuset_shibutie);
        goView = (TextView) findViewById(R.id.tv_ac_chezhuset_go);
        returnAddressView = (MarqueeTextView) findViewById(R.id.tv_back_address);
    }

    @Override
    protected void initData() {
        // Falls back to 10 when the caller passes no status extra.
        status = getIntent().getIntExtra("status", 10);
        //收车地点
        returnAddress = getIntent().getStringExtra("address");
        returnAddressId = getIntent().getStringExtra("addressId");

        if (returnAddress == null) {
            returnAddress = "";
        }
        if (returnAddressId == null) {
            returnAddressId = "";
        }
        // An empty address shows a grey hint saying the return point defaults to the pickup point;
        // a real address is shown in darker text.
        if (returnAddress.equals("")) {
            returnAddressView.setText("请选择你的还车地址（选填，默认与取车点相同）");
            returnAddressView.setTextColor(Color.parseColor("#757575"));
        } else {
            returnAddressView.setTextColor(Color.parseColor("#303030"));
            returnAddressView.setText(returnAddress);
        }
        // The list order does not matter to uncheckOthers, which matches boxes by tag, not by
        // index.
        subsidyCheckBoxes.add(allSubsidyCheck);
        subsidyCheckBoxes.add(hourSubsidyCheck);
        subsidyCheckBoxes.add(noSubsidyCheck);
        //去除分割线
        removeSelectionDivider(startDayPicker);
        removeSelectionDivider(startHourPicker);
        removeSelectionDivider(startMinutePicker);
        removeSelectionDivider(endDayPicker);
        removeSelectionDivider(endHourPicker);
        removeSelectionDivider(endMinutePicker);
        //默认时间为当前时间
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Days in the current month; any year divisible by 4 gets a 29-day February, e.g. February
        // 2024 gives 29 and February 2023 gives 28.
        int maxDays;
        if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5 ||
                currentMonth == 7 || currentMonth == 8 || currentMonth == 10 || currentMonth == 12) {
            maxDays = 31;
        } else if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) {
            maxDays = 30;
        } else {
            //判断闰年
            if (currentYear % 4 == 0) {
                maxDays = 29;
            } else {
                maxDays = 28;
            }
        }
        // The start day can't go below today, while the end day starts at 1, because an end day
        // smaller than the start day is read as next month in checkInput (start 30, end 2 means
        // the 2nd of next month).
        startDayPicker.setMaxValue(maxDays);
        startDayPicker.setMinValue(currentDay);
        startDayPicker.setValue(currentDay);
        startHourPicker.setMaxValue(23);
        startHourPicker.setMinValue(0);
        startHourPicker.setValue(currentHour);
        startMinutePicker.setMaxValue(59);
        startMinutePicker.setMinValue(0);
        startMinutePicker.setValue(currentMinute);
        endDayPicker.setMaxValue(maxDays);
        endDayPicker.setMinValue(1);
        endDayPicker.setValue(currentDay);
        endHourPicker.setMaxValue(23);
        endHourPicker.setMinValue(0);
        endHourPicker.setValue(currentHour);
        endMinutePicker.setMaxValue(59);
        endMinutePicker.setMinValue(0);
        endMinutePicker.setValue(currentMinute);
    }

    @Override
    protected void initClick() {
        returnAddressView.setOnClickListener(this);
        goView.setOnClickListener(this);
        allSubsidyLayout.setOnClickListener(this);
        hourSubsidyLayout.setOnClickListener(this);
        noSubsidyLayout.setOnClickListener(this);
        // Checking a box first clears the others through uncheckOthers; their listeners then fire
        // with false and set subsidyType to 0, so the assignment below, which runs after, is the
        // value that sticks.
        allSubsidyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uncheckOthers(subsidyCheckBoxes, allSubsidyCheck);
                // Focus moves to the amount field either way; when the box is unchecked it is
                // taken away again after hiding the keyboard.
                allSubsidyInput.requestFocus();
                if (isChecked) {
                    ViewUtil.showKeyboard(allSubsidyInput);
                    subsidyType = 1;
                } else {
                    ViewUtil.hideKeyboard(allSubsidyInput, CheZhuSetActivity.this);
                    allSubsidyInput.clearFocus();
                    subsidyType = 0;
                }
            }
        });
        hourSubsidyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uncheckOthers(subsidyCheckBoxes, hourSubsidyCheck);
                hourSubsidyInput.requestFocus();
                if (isChecked) {
                    ViewUtil.showKeyboard(hourSubsidyInput);
                    subsidyType = 2;
                } else {
                    ViewUtil.hideKeyboard(hourSubsidyInput, CheZhuSetActivity.this);
                    hourSubsidyInput.clearFocus();
                    subsidyType = 0;
                }
            }
        });
        noSubsidyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uncheckOthers(subsidyCheckBoxes, noSubsidyCheck);
                if (isChecked) {
                    // Only the hourly field's keyboard is hidden here, whichever field had focus.
                    ViewUtil.hideKeyboard(hourSubsidyInput, CheZhuSetActivity.this);
                    subsidyType = 3;
                } else {
                    subsidyType = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_back_address:
                    Intent intent2 = new Intent(context, AddressSetActivity.class);
                    // Request code 50 is the one onActivityResult matches to take the chosen
                    // address.
                    startActivityForResult(intent2, 50);
                    break;
                case R.id.ll_ac_chezhuset_allbutie:
                    // The checkbox is read as the layout's first child; toggling it fires its
                    // change listener, which already clears siblings and sets subsidyType, so the
                    // calls below repeat that work and a box toggled off leaves subsidyType at 0.
                    CheckBox allSubsidyCheck = (CheckBox) allSubsidyLayout.getChildAt(0);
                    allSubsidyCheck.setChecked(!allSubsidyCheck.isChecked());
                    uncheckOthers(subsidyCheckBoxes, allSubsidyCheck);
                    if(allSubsidyCheck.isChecked()){
                        subsidyType = 1;
                    }
                    break;
                case R.id.ll_ac_chezhuset_shibutie:
                    CheckBox hourSubsidyCheck = (CheckBox) hourSubsidyLayout.getChildAt(0);
                    hourSubsidyCheck.setChecked(!hourSubsidyCheck.isChecked());
                    uncheckOthers(subsidyCheckBoxes, hourSubsidyCheck);
                    if(hourSubsidyCheck.isChecked()){
                        subsidyType = 2;
                    }
                    break;
                case R.id.ll_ac_chezhuset_bubutie:
                    CheckBox noSubsidyCheck = (CheckBox) noSubsidyLayout.getChildAt(0);
                    noSubsidyCheck.setChecked(!noSubsidyCheck.isChecked());
                    uncheckOthers(subsidyCheckBoxes, noSubsidyCheck);
                    if(noSubsidyCheck.isChecked()){
                        subsidyType = 3;
                    }
                    break;
                case R.id.tv_ac_chezhuset_go:
                    //检查数据无误之后上传数据
                    if(checkInput()) {
                        submitRentOut(status);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查输入内容
     *
     * @return 输入内容通过检查返回true，否则返回false
     */
    private boolean checkInput() {
        boolean result = false;
        // If no box is checked the type is forced to 0 so the toast below fires even when
        // subsidyType still holds an older value.
        if (!allSubsidyCheck.isChecked() && !hourSubsidyCheck.isChecked() && !noSubsidyCheck.isChecked()) {
            subsidyType = 0;
        }
        if (subsidyType != 1 && subsidyType != 2 && subsidyType != 3) {
            ToastUtils.showToast(context, "请选择补贴方式");
        } else {
            int startDay = startDayPicker.getValue();
            int startHour = startHourPicker.getValue();
            int startMinute = startMinutePicker.getValue();
            int endDay = endDayPicker.getValue();
            int endHour = endHourPicker.getValue();
            int endMinute = endMinutePicker.getValue();
            // Date parts are joined without zero padding, e.g. 2024-5-30-9-5, and parsed with the
            // yyyy-MM-dd-HH-mm pattern.
            rentStartTime = TimeUtil.parseDateToMillis(currentYear + "-" + currentMonth + "-" + startDay + "-" + startHour + "-" + startMinute, "yyyy-MM-dd-HH-mm");
            //收车日期小于租车日期时，收车在下个月
            int endYear = currentYear;
            int endMonth = currentMonth;
            // Rolls the end date into the next month, and in December into January of the next
            // year: start on the 31st and end on the 1st in month 12 gives endYear + 1 and
            // endMonth 1.
            if (endDay < startDay) {
                if (endMonth < 12) {
                    endMonth = endMonth + 1;
                } else {
                    endYear = endYear + 1;
                    endMonth = 1;
                }
            }
            rentEndTime = TimeUtil.parseDateToMillis(endYear + "-" + endMonth + "-" + endDay + "-" + endHour + "-" + endMinute, "yyyy-MM-dd-HH-mm");
            // The end must come after the start; equal times are rejected too.
            if (rentEndTime <= rentStartTime) {
                ToastUtils.showToast(this, "收车时间不能小于租车时间");
            } else if ((rentEndTime - rentStartTime) > 43200000L) {
                ToastUtils.showToast(this, "租车时间不能超过12小时");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 去除分割线
     *
     * @param numberPicker 要去掉分割线的NumberPicker控件
     */
    private void removeSelectionDivider(NumberPicker numberPicker) {
        // Scans NumberPicker's declared fields for the private mSelectionDivider and swaps in a
        // transparent drawable; if no such field exists the loop ends and the picker is left as it
        // is.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first match, since only one field has that name.
                break;
            }
        }
    }

    /**
     * 若指定CheckBox已选中，取消同一组中除此之外的所有选框的选定状态
     *
     * @param group    同一组选框的集合
     * @param selected 指定的选框
     */
    private void uncheckOthers(List<CheckBox> group, CheckBox selected) {
        // Does nothing unless selected is checked; every box must carry a distinct non-null tag,
        // since the box whose tag equals selected's is skipped and getTag() is dereferenced.
        for (int i = 0; i < group.size(); i++) {
            if (selected.isChecked() && !selected.getTag().equals(group.get(i).getTag())) {
                group.get(i).setChecked(false);
            }
        }
    }

    /**
     * 修改出租状态
     *
     * @param status 出租状态
     */
    private void submitRentOut(final int status) {
        // Whitespace-only amounts count as empty because of trim(); the no-subsidy type needs no
        // amount.
        if (subsidyType == 1) {
            if(allSubsidyInput.getText().toString().trim().equals("")) {
                ToastUtils.showToast(context, "固定补贴金额不能为空");
                return;
            }
        } else if (subsidyType == 2) {
            if(hourSubsidyInput.getText().toString().trim().equals("")) {
                ToastUtils.showToast(context, "按小时补贴金额不能为空");
                return;
            }
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getLoginInfo(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The new expiration and access token are stored under the expiration
                            // and token keys before the submit, which reads the login info again
                            // for its header.
                            LoginVO vo = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.putString(context, "token", vo.getAccessToken().getValue());
                            postRentOutStatus(status);
                        }

                        @Override
                        public void onFailure(int id, String message) {
                            // The loading dialog is closed here only on failure; on success it
                            // stays open until postRentOutStatus's onAfter closes it.
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, message);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            // Shows the same blocking loading dialog as the refresh path, dismissed in
            // postRentOutStatus's onAfter.
            DialogUtils.showLoading(context, false);
            postRentOutStatus(status);
        }
    }

    /**
     * 提交修改出租状态
     */
    private void postRentOutStatus(int rentOutStatus) {
        RequestParams params = new RequestParams(this);
        // The status sent is always the literal 1, whatever value is passed into this method.
        params.putString("rentOutStatus", "1");//设置出租状态为1
        params.putString("rentOutStart", rentStartTime + "");
        params.putString("rentOutEnd", rentEndTime + "");
        // With no chosen address the addressId parameter is left out.
        if (!returnAddressId.equals("")) {
            params.putString("addressId", returnAddressId);
        }
        // subsidyType is recomputed from the boxes; when none is checked it becomes 3 and no
        // amount parameter is sent.
        if(allSubsidyCheck.isChecked()){
            subsidyType = 1;
        }else if(hourSubsidyCheck.isChecked()){
            subsidyType = 2;
        }else{
            subsidyType = 3;
        }
        if (subsidyType == 1) {
            // The amount is sent as typed, without trimming; the fixed amount goes as
            // parkingSubsidy, the hourly one as subsidyPerHours.
            params.putString("parkingSubsidy", allSubsidyInput.getText().toString() + "");
        } else if (subsidyType == 2) {
            params.putString("subsidyPerHours", hourSubsidyInput.getText().toString() + "");
        }
        // The access token goes in a Bearer Authorization header, and all fields travel as query
        // parameters of a GET.
        GetBuilder getBuilder = OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/carowner/changeRentOutStatus")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken());
        getBuilder.params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status the server returns, not the one passed in, is handed back
                            // to the caller before the screen closes.
                            int rentOutStatus = jsonObject.getInt("rentOutStatus");
                            Intent intent = new Intent();
                            intent.putExtra("status", rentOutStatus);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            // A response without a readable rentOutStatus leaves the screen open;
                            // the loading dialog is still dismissed in onAfter.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int id, String message) {
                        ToastUtils.showToast(context, message);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after success or failure, so the loading dialog closes in both
                        // cases.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The address text is replaced but its colour is left as initData set it.
        if (requestCode == 50 && resultCode == RESULT_OK) {
            returnAddressId = data.getStringExtra("addressId");
            returnAddress = data.getStringExtra("address");
            returnAddressView.setText(returnAddress);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
