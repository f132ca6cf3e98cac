/*
 * Collects a car owner's details in a form and posts them to the server's car-registration
 * endpoint, then opens UpIdentityActivity when the server accepts them. The setContent, initView,
 * initData and initClick hooks build the screen. onClick then sends taps to a date picker, a
 * sliding panel of province abbreviations, a bottom popup for parking status, or submit. submit
 * checks the network and the fields and refreshes the access token if the stored expiration has
 * passed. Only then does it call registerCar, which builds the form parameters from the views. The
 * fields parkingFlag and provinceShown carry state between the click handlers, validation, request
 * building and back-key handling.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.DriverCertAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.BottomPopupWindow;
import trip.lebian.com.frogtrip.custom.ListDividerDecoration;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * The activity also serves as the dismiss listener for the parking popup, so the cover view is
 * hidden however the popup closes.
 */
public class ChezhuRenzhengActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    /**
     * Holds this activity so the anonymous callbacks below can pass it as a Context without
     * qualifying the outer class.
     */
    private Context context = this;
    private TextView titleText, dateText, goText, provinceText;
    private EditText nameEdit, idNoEdit, carNumberEdit, carTypeEdit, ownerEdit, mileageEdit, addressEdit, parkingAddressEdit;
    private LinearLayout provinceLayout, parkingLayout;
    private RecyclerView provinceRecyclerView;
    private TextView parkingStatusText;
    private View coverView;
    private DriverCertAdapter provinceAdapter;
    private LinearLayoutManager layoutManager;
    private int currentYear;
    /**
     * 1 means the user chose having a parking space and 0 means not. Starting at 0 means no
     * parking address is required until the user picks an option.
     */
    private int parkingFlag = 0;
    /**
     * True while the province panel is slid out. onKeyDown reads it to decide whether a key press
     * closes the panel or goes to the default handling.
     */
    private boolean provinceShown = false;
    private List<String> provinceList = new ArrayList<>();
    /**
     * Copied into provinceList in initData. The entry the user picks becomes the prefix of the
     * plate number sent by registerCar.
     */
    private String[] provinces = new String[]{"京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂",
            "湘", "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新"};

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_chezhu_renzheng);
        new StatusBarHelper(this).setBarColor(this.getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        // The toolbar's own title is cleared so only the centred titleText shows the screen title.
        toolbar.setTitle("");
        titleText.setText("填写车辆信息");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        parkingStatusText = (TextView) findViewById(R.id.tv_tingchewei);
        parkingLayout = (LinearLayout) findViewById(R.id.ll_tingchewei);
        parkingAddressEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_tingcheweiaddress);

        dateText = (TextView) findViewById(R.id.tv_ac_chezhurenzheng_date);
        goText = (TextView) findViewById(R.id.tv_ac_chenzhurenzheng_go);
        provinceText = (TextView) findViewById(R.id.tv_ac_chezhurenzheng_shengfen);
        coverView = findViewById(R.id.cover_view);
        provinceLayout = (LinearLayout) findViewById(R.id.ll_ac_chezhu_shengfen);
        provinceRecyclerView = (RecyclerView) findViewById(R.id.rv_ac_chezhurenzheng);

        nameEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_name);
        idNoEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_idno);
        carNumberEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_carnumber);
        carTypeEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_cartype);
        ownerEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_owner);
        mileageEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_licheng);
        addressEdit = (EditText) findViewById(R.id.et_ac_chezhurenzheng_address);
    }

    @Override
    protected void initData() {
        // Used as the upper year bound of the registration-date picker, so dates after the current
        // year cannot be chosen.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < provinces.length; i++) {
            provinceList.add(provinces[i]);
        }
        provinceAdapter = new DriverCertAdapter(context, provinceList);
        layoutManager = new LinearLayoutManager(context);
        provinceRecyclerView.setLayoutManager(layoutManager);
        provinceRecyclerView.setAdapter(provinceAdapter);
        provinceRecyclerView.addItemDecoration(new ListDividerDecoration(Color.parseColor("#e5e5e5")));

        // The tapped view is cast to TextView, so the adapter must hand the item's TextView to
        // this listener. Its trimmed text becomes the chosen province, and the panel slides back.
        provinceAdapter.setListener(new DriverCertAdapter.CertClickListener() {
            @Override
            public void onItemClick(View view) {
                provinceText.setText(((TextView) view).getText().toString().trim());
                hideProvincePanel();
            }
        });
    }

    @Override
    protected void initClick() {
        // The activity itself is the click listener for all five views, so every tap is routed
        // through the switch in onClick.
        dateText.setOnClickListener(this);
        provinceText.setOnClickListener(this);
        coverView.setOnClickListener(this);
        goText.setOnClickListener(this);
        parkingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final View parent;
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_chezhurenzheng_date:
                    // Years run from 1997 to the current year. The three picked parts are joined
                    // with hyphens as year-month-day, in the form the picker returns them.
                    DatePicker dpd = new DatePicker(this);
                    dpd.setRange(1997, currentYear);
                    dpd.setTextColor(0xFF00FF00);
                    dpd.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                        @Override
                        public void onDatePicked(String s, String s1, String s2) {
                            dateText.setText(s + "-" + s1 + "-" + s2);
                        }
                    });
                    dpd.show();
                    break;
                case R.id.tv_ac_chezhurenzheng_shengfen:
                    showProvincePanel();
                    break;
                case R.id.cover_view:
                    hideProvincePanel();
                    break;
                case R.id.ll_tingchewei:
                    // A new popup is inflated on each tap, and the cover view is shown behind it.
                    // Each option dismisses the popup, which triggers onDismiss and hides the
                    // cover again.
                    parent = View.inflate(ChezhuRenzhengActivity.this, R.layout.bottom_selected_tingchewei, null);
                    TextView man = (TextView) parent.findViewById(R.id.tv_bottom_man);
                    TextView nv = (TextView) parent.findViewById(R.id.tv_bottom_nv);
                    final BottomPopupWindow popup = new BottomPopupWindow(this, parent, this);
                    popup.showAtBottom();
                    coverView.setVisibility(View.VISIBLE);
                    // The first option marks that a parking space exists, which makes the parking
                    // address required in submit. The second option clears the flag.
                    man.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parkingFlag = 1;
                            parkingStatusText.setText("有");
                            popup.dismiss();
                        }
                    });
                    nv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parkingFlag = 0;
                            parkingStatusText.setText("没有");
                            popup.dismiss();
                        }
                    });
                    break;
                case R.id.tv_ac_chenzhurenzheng_go:
                    submit();
                    break;
            }
        }
    }

    private void submit() {
        // The network check comes first, so an offline user sees the network dialog rather than a
        // validation toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(ChezhuRenzhengActivity.this, "没网啦，请检查网络");
            return;
        }
        // The parking address is only required when the user said there is a parking space. With
        // flag 0 it may stay empty.
        if (parkingFlag == 1) {
            if (isFilled(parkingAddressEdit) == false) {
                ToastUtils.show(this, "停车位地址不能为空，或者选择没有停车位");
                return;
            }
        }
        // Each listed field must be non-blank after trimming, and the date text must be non-empty.
        // The province text is not checked here, so a plate can be sent without its prefix.
        if (!isFilled(nameEdit) || !isFilled(carNumberEdit) || !isFilled(carTypeEdit)
                || !isFilled(idNoEdit) || !isFilled(addressEdit) || !isFilled(addressEdit)
                || !isFilled(mileageEdit) || !isFilled(ownerEdit) || (dateText.getText().toString().toString().equals(""))) {
            ToastUtils.show(ChezhuRenzhengActivity.this, "请您将信息填写完整");
            return;
        }

        // An expired access token is refreshed before the car is registered
        if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // The loading dialog is shown on both paths and is dismissed in registerCar's onAfter,
            // whichever way the request ends, or in the refresh onFailure if the refresh fails.
            DialogUtils.showLoading(context, false);
            // The refresh call sends the refresh token with the "Token" scheme, while registerCar
            // sends the access token with the "Bearer" scheme. Long.parseLong above throws if the
            // stored expiration is not numeric.
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The new expiration and access token are written to preferences
                            // before registerCar runs. registerCar reads the token again through
                            // SharedPrefs.getUser, so the order of these lines matters.
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", vo.getAccessToken().getValue());
                            registerCar();
                        }

                        @Override
                        public void onFailure(int code, String err) {
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, err);
                        }

                        // Left empty so the loading dialog stays up across the chained registerCar
                        // request, which dismisses it in its own onAfter.
                        @Override
                        public void onAfter(int code) {
                        }
                    });
        } else {
            // The token is still valid, so registration goes ahead directly under the same loading
            // dialog.
            DialogUtils.showLoading(context, false);
            registerCar();
        }
    }

    private void registerCar() {
        RequestParams params = new RequestParams(context);
        params.putString("realname", nameEdit.getText().toString().trim());
        params.putString("cardNum", idNoEdit.getText().toString().trim());
        // The plate is the province abbreviation plus the typed number. For example, "京" and
        // "A12345" become "京A12345".
        params.putString("plateNumber", provinceText.getText().toString().trim() + carNumberEdit.getText().toString().trim());
        params.putString("carModel", carTypeEdit.getText().toString().trim());
        params.putString("owner", ownerEdit.getText().toString().trim());
        params.putString("regDate", dateText.getText().toString().trim());
        params.putString("mileage", mileageEdit.getText().toString().trim());
        params.putString("address", addressEdit.getText().toString().trim());
        // The parking address is sent when the user said there is a space. It is also sent when
        // the field has text even though "none" was chosen.
        if (parkingFlag == 1 || !parkingAddressEdit.getText().toString().trim().equals("")) {
            params.putString("parkingAddress", parkingAddressEdit.getText().toString().trim());
        }
        ((PostFormBuilder) OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/registCar")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken()))
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // finish removes this form from the back stack, so going back from the
                        // identity screen does not return to it.
                        Intent intent = new Intent(context, UpIdentityActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        ToastUtils.show(context, err);
                    }

                    @Override
                    public void onAfter(int code) {
                        // Runs whatever the outcome, so the loading dialog opened in submit is
                        // dismissed on both success and failure.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    private void hideProvincePanel() {
        coverView.setVisibility(View.GONE);
        provinceShown = false;
        // The panel is animated from -100dp back to 0. The animation starts from fixed values
        // rather than the current position, so calling this twice replays the full slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(provinceLayout, "translationX", -DensityUtil.dp2px(context, 100.0F), 0.0F);
        animator.setDuration(200);
        animator.start();
    }

    private void showProvincePanel() {
        coverView.setVisibility(View.VISIBLE);
        provinceShown = true;
        // Slides the panel 100dp to the left, from 0 to -100dp. This is the reverse of
        // hideProvincePanel, and the cover view catches taps outside the panel.
        ObjectAnimator animator = ObjectAnimator.ofFloat(provinceLayout, "translationX", 0.0F, DensityUtil.dp2px(context, -100.0F));
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Text made only of whitespace counts as empty, because it is trimmed before being compared
     * with "".
     */
    private boolean isFilled(EditText editText) {
        return !editText.getText().toString().trim().equals("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the panel is open, any key press closes it and the event is consumed. Otherwise
        // the event goes to the default handling, so Back leaves the screen.
        if (provinceShown) {
            hideProvincePanel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDismiss() {
        // Called when the parking popup closes by an option tap or any other dismissal, so the
        // cover shown in onClick never stays visible.
        coverView.setVisibility(View.GONE);
    }
}
