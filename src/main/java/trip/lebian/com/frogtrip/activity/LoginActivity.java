/*
 * Logs the user in with a phone number and an SMS code. Typing an 11-character number loads an
 * image captcha for it. requestSmsCode sends the phone number and the typed captcha to ask for an
 * SMS code. login sends the phone number and SMS code as an "SMS" Authorization header to the
 * token endpoint. On success, the token and user fields are written to SharedPrefs, and the result
 * is returned to the caller as code 104, or as 103 with trip details when the server reports an
 * unfinished trip. The agreement text is turned into a link that opens the terms page matching the
 * stored user type.
 */
package trip.lebian.com.frogtrip.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.model.ToggleHolder;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.AccessTokenItem;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.UnFinishInfo;
import trip.lebian.com.frogtrip.vo.UserTwoInfo;

public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private TextView getCodeText;
    private TextView loginText;
    private TextView agreementText;
    private TextView titleText;
    private EditText codeEdit;
    private EditText imageCodeEdit;

    private String phoneNumber;
    private CheckBox agreeCheck;
    /**
     * Set to true when the phone number came from the "phone" intent extra; in that case a
     * successful login also starts the rental main screen.
     */
    private boolean fromPhoneExtra = false;
    private ImageView codeImage;
    private LinearLayout agreeLayout;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_login);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("登录");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //设置toolbar为actionbar
        setNavigationHomeAsUp(true);
        agreementText = (TextView) findViewById(R.id.tv_ac_load_xieyi);

        getCodeText = (TextView) findViewById(R.id.tv_ac_load_getcode);
        phoneEdit = (EditText) findViewById(R.id.et_ac_load_phone);
        loginText = (TextView) findViewById(R.id.tv_ac_load_lign);
        agreeCheck = (CheckBox) findViewById(R.id.cb_ac_load);
        codeEdit = (EditText) findViewById(R.id.et_ac_load_code);
        imageCodeEdit = (EditText) findViewById(R.id.et_ac_load_yaoyue);
        codeImage = (ImageView) findViewById(R.id.iv_code);

        agreeLayout = (LinearLayout) findViewById(R.id.ll_ac_login_check);
    }

    @Override
    protected void initData() {
        // Green marks the get-code text as usable; the grey is used for any length other than 11.
        addPhoneTextWatcher(phoneEdit, getCodeText, Color.GREEN, Color.parseColor("#a8abb0"));
        Intent intent = getIntent();
        if (intent != null) {
            // A non-empty "phone" extra takes priority over the stored user's phone. Either one
            // pre-fills the field and moves focus to the code field; with neither, focus and the
            // keyboard go to the phone field.
            if (null != intent.getStringExtra("phone") && !intent.getStringExtra("phone").equals("")) {
                phoneEdit.setText(getIntent().getStringExtra("phone"));
                codeEdit.requestFocus();
                getCodeText.setTextColor(Color.GREEN);
                ViewUtil.showKeyboard(codeEdit);
                fromPhoneExtra = true;
            } else {
                String phoneNumber = SharedPrefs.loadUser(this).getPhone();
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    phoneEdit.setText(phoneNumber);
                    codeEdit.requestFocus();
                    getCodeText.setTextColor(Color.GREEN);
                    ViewUtil.showKeyboard(codeEdit);
                } else {
                    phoneEdit.requestFocus();
                    ViewUtil.showKeyboard(phoneEdit);
                }
                fromPhoneExtra = false;
            }

        }
        initAgreementText();
    }

    /**
     * The watcher only recolours the text and loads the captcha; it does not enable or disable any
     * click, since requestSmsCode repeats the phone check itself.
     */
    public void addPhoneTextWatcher(EditText editText, final TextView textView, final int enableColor, final int disableColor) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // trim() never returns null, so only the length check takes effect. For example,
                // "1380000000" (10 digits) greys the text, and adding an eleventh digit turns it
                // green and fetches a captcha image for that number.
                String phone = editText.getText().toString().trim();
                if (phone == null || phone.length() != 11) {
                    textView.setTextColor(disableColor);
                } else {
                    // The captcha is loaded again each time the edited text ends up 11 characters
                    // long, so each edit to a full-length number fetches a new image into
                    // codeImage.
                    textView.setTextColor(enableColor);
                    //显示图片验证码
                    Glide.with(LoginActivity.this)
                            .load(BaseURL.BASE_URL + "/rest/api/vCode?phone=" + phone)
                            .into(codeImage);

                }
            }
        });
    }

    @Override
    protected void initClick() {
        getCodeText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_load_lign:
                    login();
                    break;
                case R.id.tv_ac_load_getcode:
                    requestSmsCode();
                    break;
                case R.id.ll_ac_login_check:
                    // A tap anywhere in the agreement row toggles the checkbox.
                    agreeCheck.setChecked(!agreeCheck.isChecked());
                    break;
            }

        }
    }

    private void login() {
        phoneNumber = phoneEdit.getText().toString().trim();

        // Checks run in order, and only the first failure is reported: agreement, phone format,
        // non-empty code, then network. Only when all pass is the loading dialog shown and the
        // request sent.
        if (!agreeCheck.isChecked()) {
            ToastUtils.show(this, "同意协议后才可以登录哦");
        } else if (ViewUtil.isPhoneNumber(phoneNumber) == false) {
            ToastUtils.show(this, "手机号码输入有误，请重新输入");
        } else if (codeEdit.getText().toString().trim().equals("")) {
            ToastUtils.show(this, "验证码不能为空");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else {
            DialogUtils.showLoading(this, false);
            // The header value is "SMS " plus Base64 of "phone:code". For example,
            // "13800000000:1234" is encoded whole. Base64.DEFAULT appends a line break, which the
            // trailing trim removes so the header holds a single line.
            String authorization = phoneNumber.trim() + ":" + codeEdit.getText().toString().trim();
            OkHttpUtils.post()
                    .addHeader("Authorization", "SMS " + Base64.encodeToString(authorization.trim().getBytes(), Base64.DEFAULT).trim())
                    .url(BaseURL.BASE_URL + "/rest/oauth/token").build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // An empty body or a null access token leaves the activity open with no
                    // message; onAfter still closes the loading dialog.
                    if (!response.isEmpty()) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        AccessTokenItem token = loginVO.getAccessToken();
                        UserTwoInfo userBean = loginVO.getUser();
                        if (token != null) {

                            // Tells listeners on the default EventBus that the user is now logged
                            // in.
                            EventBus.getDefault().post(new ToggleHolder(true));

                            String oldUserId = SharedPrefs.loadUser(LoginActivity.this).getUserId();
                            String userId = userBean.getUserId();
                            // When a different account logs in, the previous user's cached profile
                            // images, trip state, payment number and saved car and reservation
                            // objects are cleared, so that none of it carries over. The values
                            // that follow overwrite the rest.
                            if (!userId.equals(oldUserId)) {
                                SharedPrefs.saveString(LoginActivity.this, "sex", "");
                                SharedPrefs.saveString(LoginActivity.this, "img1", "");
                                SharedPrefs.saveString(LoginActivity.this, "img2", "");
                                SharedPrefs.saveString(LoginActivity.this, "img3", "");
                                SharedPrefs.saveString(LoginActivity.this, "img4", "");
                                SharedPrefs.saveString(LoginActivity.this, "tripStatus", "");
                                SharedPrefs.saveString(LoginActivity.this, "tripid", "");
                                SharedPrefs.saveString(LoginActivity.this, "iconPath", "");
                                SharedPrefs.saveString(LoginActivity.this, "paymentNo", "");
                                SharedPrefs.saveObject(LoginActivity.this, null, "carInfo");
                                SharedPrefs.saveObject(LoginActivity.this, null, "reserveVo");
                            }
                            SharedPrefs.saveString(LoginActivity.this, "userId", userId);
                            SharedPrefs.saveString(LoginActivity.this, "token", token.getValue());

                            SharedPrefs.saveString(LoginActivity.this, "sex", userBean.getSex());

                            if (userBean.getNickname() != null && !userBean.getNickname().equals("")) {
                                SharedPrefs.saveString(LoginActivity.this, "name", userBean.getNickname());
                            }
                            // Numeric or boolean status fields are stored as strings by appending
                            // "", so a null boxed value would be stored as "null".
                            SharedPrefs.saveString(LoginActivity.this, "carownerStatu", userBean.getCarownerStatus() + "");

                            SharedPrefs.saveString(LoginActivity.this, "isCarowne", userBean.getIsCarowner() + "");
                            SharedPrefs.saveString(LoginActivity.this, "renzheng", userBean.getRentaluserStatus() + "");
                            SharedPrefs.saveString(LoginActivity.this, "isRentaluse", userBean.getIsRentaluser() + "");
                            SharedPrefs.saveString(LoginActivity.this, "phone", phoneEdit.getText().toString().trim());
                            SharedPrefs.saveString(LoginActivity.this, "expiration", token.getExpiration() + "");
                            SharedPrefs.saveString(LoginActivity.this, "refreshToken", token.getRefreshToken().getValue());
                            SharedPrefs.saveString(LoginActivity.this, "iconPath", userBean.getHeadImg());
                            // tripStatus is always reset to "4" here, after any per-user clearing
                            // above.
                            SharedPrefs.saveString(LoginActivity.this, "tripStatus", "4");
                            ToastUtils.show(LoginActivity.this, "登录成功");
                            if (fromPhoneExtra) {
                                startActivity(new Intent(LoginActivity.this, ZuCheMainActivity2.class));
                            }
                            // Result code 104 carries only the token. Result code 103 also carries
                            // the unfinished trip's status and id, so the caller can resume that
                            // trip.
                            if (loginVO.getUnfinishTrip() == null) {
                                Intent intent1 = new Intent();
                                intent1.putExtra("token", token.getValue());
                                setResult(104, intent1);
                            } else {
                                UnFinishInfo info = loginVO.getUnfinishTrip();
                                String tripStatus = info.getTripStatus();
                                Intent intent1 = new Intent();
                                intent1.putExtra("token", token.getValue());
                                intent1.putExtra("tripStatus", tripStatus);
                                intent1.putExtra("tripId", info.getId());
                                setResult(103, intent1);
                            }

                            // The activity finishes after setting the result, so the caller's
                            // onActivityResult receives 104 or 103 on success.
                            finish();
                        }

                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.show(LoginActivity.this, msg);
                }

                @Override
                public void onAfter(int id) {
                    // Runs after both success and failure, so the loading dialog shown in login is
                    // always closed.
                    DialogUtils.dismissLoading();//关闭dialog
                }
            });

        }
    }


    private void requestSmsCode() {
        phoneNumber = phoneEdit.getText().toString().trim();

        // Here the network is checked first, before the phone format and the non-empty image
        // captcha.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (ViewUtil.isPhoneNumber(phoneNumber) == false) {
            ToastUtils.show(this, "手机号码输入有误，请重新输入");
        } else if (imageCodeEdit.getText().toString().trim().equals("")) {
            ToastUtils.show(this, "图片验证码不能为空");
        } else {

            //请求接口获取短信验证码
            codeEdit.requestFocus();
            // The countdown on the get-code text starts before the request is sent, so it runs
            // even if the request then fails.
            TimeUtil.startCountDown(getCodeText);
            OkHttpUtils.get().tag(this)
                    .url(BaseURL.BASE_URL + "/rest/api/smsCode")
                    .addParams("phone", phoneNumber)
                    .addParams("vCode", imageCodeEdit.getText().toString().trim())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The response is expected to hold a "smsCode" field, whose value is shown
                        // in a long toast. A body without it is only printed as a stack trace.
                        String code = object.getString("smsCode");

                        ToastUtils.showLong(LoginActivity.this, code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.showToast(LoginActivity.this, msg);
                }

                @Override
                public void onAfter(int id) {

                }
            });
        }
    }

    //返回
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow finishes the activity; the call still goes on to the default
        // handling.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //设置同意服务
    private void initAgreementText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String availableText = agreementText.getText().toString().trim();
        SpannableString spannableString = new SpannableString(availableText);

        // The link covers the text from index 2 to the end, so the first two characters stay
        // plain. For example, an 8-character text makes characters 2 to 7 clickable and green.
        int start = 2;
        int end = availableText.length();
        spannableString.setSpan(new DelegatingClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                // A stored type of "2" opens the car-owner agreement; any other type opens the
                // general service agreement. Both open in WebActivity through its "url" extra.
                if (SharedPrefs.getType(LoginActivity.this).equals("2")) {
                    intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/CarownerProtocol.html");
                } else {
                    intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/ServiceProtocol.html");
                }

                startActivity(intent);
            }
        }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        agreementText.setText(builder);
        // LinkMovementMethod is needed for the TextView to pass touches on to the ClickableSpan;
        // without it, the span would not react to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * A {@link ClickableSpan} that delegates clicks that occur on it to another {@link
     * View.OnClickListener}.
     */
    class DelegatingClickableSpan extends ClickableSpan implements View.OnClickListener {

        /**
         * A click listener to which clicks on this span will be delegated.
         */
        private final View.OnClickListener listener;

        /**
         * Construct a new span which delegates clicks that occur on it to {@code listener}.
         *
         * @param listener listener to receive this span's click events
         */
        public DelegatingClickableSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Delegate a click event that occurred on this {@link DelegatingClickableSpan} to a listener.
         *
         * @param widget widget which was clicked on this span, passed on to the listener
         */
        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        /**
         * Draws the span in the link color without an underline.
         *
         * @param ds state of the text block containing this span that needs to be updated
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
