/*
 * Changes the account's phone number using an SMS code. The user enters a new number and requests
 * a code, which starts a countdown on the send view and asks the server to text it; the number at
 * that moment is kept in the phone field. Submitting checks that number, the code and the network,
 * and refreshes the access token first if its stored expiration has passed. It then posts the
 * current number and code with the Bearer token and, on success, opens the login screen with the
 * new number.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 修改手机号
 */
public class UpdataActivity extends BaseActivity {

    private Context context = this;
    private TextView toolbarTitle, sendCodeView, submitButton;
    private EditText phoneEdit, codeEdit;
    /**
     * Set only in sendSmsCode, to the trimmed number at the time a code was requested, and null
     * until then. submitPhone validates this value, while modifyPhone sends the edit text's
     * current content.
     */
    private String phone;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_updata);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("修改手机号");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        phoneEdit = (EditText) findViewById(R.id.et_ac_updataphone_phone);
        codeEdit = (EditText) findViewById(R.id.et_ac_updataphone_code);
        sendCodeView = (TextView) findViewById(R.id.tv_ac_updataphone_code);
        submitButton = (TextView) findViewById(R.id.tv_ac_updataphone_go);

        ViewUtil.bindPhoneTextColor(phoneEdit, sendCodeView, Color.parseColor("#2dbd37"), Color.parseColor("#a8abb0"));
        // Registered on both fields with the roles swapped, so typing in either one re-checks both
        // and the submit view's background follows them.
        watchInputs(codeEdit, phoneEdit, submitButton);
        watchInputs(phoneEdit, codeEdit, submitButton);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_updataphone_code:
                    sendSmsCode();
                    break;
                case R.id.tv_ac_updataphone_go:
                    submitPhone();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard on the phone field every time the screen comes to the front.
        ViewUtil.showKeyboard(phoneEdit);
    }

    /**
     * Checks run in order: the saved phone number, then a non-blank code, then the network. A bad
     * number or empty code shows a toast; no network shows a message dialog instead.
     */
    private void submitPhone() {
        if (!ViewUtil.isPhoneNumber(phone)) {
            ToastUtils.showToast(UpdataActivity.this, "手机号码输入有误，请重新输入");
            return;
        }
        if (codeEdit.getText().toString().trim().equals("")) {
            ToastUtils.showToast(UpdataActivity.this, "验证码不能为空");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(UpdataActivity.this)) {//是否有网络
            DialogUtils.showMessage(UpdataActivity.this, "没网啦，请检查网络");
            return;
        }
        // Expiration is read as epoch milliseconds. If it has passed, a refresh request using the
        // Token scheme and the refresh token runs first, and modifyPhone starts from its success
        // callback after the new token and expiration are saved.
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO vo = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            modifyPhone();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(UpdataActivity.this, msg);
                        }

                        // Empty so the loading dialog stays open until modifyPhone's request
                        // finishes and closes it.
                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            modifyPhone();
        }

    }

    /**
     * Posts the trimmed phone and code with the Bearer access token. The loading dialog must
     * already be showing; onAfter closes it whatever the result.
     */
    private void modifyPhone() {
        RequestParams params = new RequestParams(this);
        params.putString("phone", phoneEdit.getText().toString().trim());
        params.putString("smsCode", codeEdit.getText().toString().trim());
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/modifyPhone")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken())
                .params(params.getParams()).build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The login screen gets the new number under the phone extra; after
                        // starting it, app.finishActivity is called with the name LoginActivity.
                        Intent intent = new Intent(UpdataActivity.this, LoginActivity.class);// 跳转到登录页面
                        intent.putExtra("phone", phoneEdit.getText().toString().trim());
                        startActivity(intent);
                        app.finishActivity("LoginActivity");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(UpdataActivity.this, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    private void sendSmsCode() {
        phone = phoneEdit.getText().toString().trim();
        if (!NetworkUtils.isNetworkAvailable(UpdataActivity.this)) {//是否有网络
            DialogUtils.showMessage(UpdataActivity.this, "没网啦，请检查网络");
            return;
        }
        if (!ViewUtil.isPhoneNumber(phone)) {//判断是否是手机号
            ToastUtils.showToast(UpdataActivity.this, "手机号码输入有误，请重新输入");
            return;
        } else {
            // The countdown starts before the request is sent, so it runs whether or not the code
            // is delivered.
            TimeUtil.startCountDown(sendCodeView);
            OkHttpUtils
                    .get()
                    .tag(this)
                    .url(BaseURL.BASE_URL + "/rest/api/smsCode")
                    .addParams("phone", phone).build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // A response that is not JSON or lacks smsCode only prints a stack
                            // trace; the success toast still shows.
                            try {
                                JSONObject json = new JSONObject(response);
                                String smsCode = json.getString("smsCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showToast(UpdataActivity.this, "验证码已发送成功");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showToast(UpdataActivity.this, msg);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        }
    }

    /**
     * Watches one field and sets three's background to the green drawable only when both one and
     * two are non-blank after trimming; otherwise it sets bg_yanzheng. It changes only the
     * background, not whether three can be clicked.
     */
    private void watchInputs(final EditText one, final EditText two, final TextView three) {
        one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value1 = one.getText().toString().trim();
                if (value1 != null && !value1.equals("")) {
                    String value2 = two.getText().toString().trim();
                    if (value2 != null && !value2.equals("")) {
                        three.setBackgroundResource(R.drawable.st_sure_green_bg);
                    } else {
                        three.setBackgroundResource(R.drawable.bg_yanzheng);
                    }
                } else {
                    three.setBackgroundResource(R.drawable.bg_yanzheng);
                }
            }
        });
    }

}
