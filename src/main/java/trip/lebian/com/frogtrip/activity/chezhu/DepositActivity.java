/*
 * Withdraws money from the user's balance to an Alipay account. The caller passes the available
 * balance as the float extra "money", which caps the amount, and the account field is prefilled
 * from the stored user. The withdraw button checks the inputs and then runs the same chain used
 * elsewhere: a network check, a token refresh only when the stored expiration has passed, then a
 * POST of the amount and account. On success it posts the amount on EventBus, opens
 * TiXianResultActivity and finishes.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 提现
 */

public class DepositActivity extends BaseActivity {
    private Context context = this;
    private TextView titleView;
    private TextView withdrawAllView;
    private TextView withdrawButton;
    private EditText amountInput;
    private EditText alipayInput;
    private TextView detailView;
    /**
     * Defaults to 0 when the "money" extra is missing, so any positive amount then fails the
     * balance check.
     */
    private float maxMoney;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_deposit);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("提现");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        withdrawButton = (TextView) findViewById(R.id.tv_ac_deposit_tixian);
        withdrawAllView = (TextView) findViewById(R.id.tv_ac_tixian_all);
        amountInput = (EditText) findViewById(R.id.et_ac_tixian_number);
        alipayInput = (EditText) findViewById(R.id.et_ac_tixina_ali);
        detailView = (TextView) findViewById(R.id.tv_detail);
    }

    @Override
    protected void initData() {
        maxMoney = getIntent().getFloatExtra("money", 0);
        String alipayUser = SharedPrefs.loadUser(this).getAlipayUser();
        // An empty stored account leaves the field blank; otherwise the field is filled and the
        // cursor is placed after the text.
        if (!alipayUser.equals("")) {
            alipayInput.setText(alipayUser);
            alipayInput.setSelection(alipayUser.length());
        }
    }


    @Override
    protected void initClick() {
        withdrawAllView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_ac_tixian_all:
                // Fills in the whole balance as float text, so 12.5 becomes "12.5" and 12 becomes
                // "12.0", and moves the cursor to the end.
                amountInput.setText("" + maxMoney);
                amountInput.setSelection(("" + maxMoney).length());
                break;

            case R.id.tv_ac_deposit_tixian:
                // The checks run in this order: empty amount, empty account, not a number, more
                // than maxMoney. For example, with maxMoney 10 the input "10.5" passes the first
                // three checks and fails the last one.
                if (amountInput.getText().toString().trim().equals("")) {
                    ToastUtils.showToast(this, "提现金额不能为空");
                } else if (alipayInput.getText().toString().trim().equals("")) {
                    ToastUtils.showToast(this, "支付宝账号不能为空");
                } else if (!isValidAmount(amountInput.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请输入正确的提现金额");
                } else if (Float.parseFloat(amountInput.getText().toString().trim()) > maxMoney) {
                    ToastUtils.showToast(this, "您还没有这么多钱");
                } else {
                    refreshAndSubmit();
                }
                break;
        }
    }

    /**
     * Only tests whether Float.parseFloat accepts the text; the range is checked separately
     * against maxMoney.
     */
    private boolean isValidAmount(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * On the refresh path, a failed refresh closes the dialog and shows the server message;
     * otherwise submitWithdraw's onAfter closes it.
     */
    private void refreshAndSubmit() {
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
                    submitWithdraw();
                }

                @Override
                public void onFailure(int code, String response) {
                    DialogUtils.dismissLoading();
                    ToastUtils.showToast(context, response);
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

    private void submitWithdraw() {
        // Amount and account are read from the fields when the request is built, so edits made
        // after the tap but before a slow token refresh finishes are included.
        RequestParams params = new RequestParams(context);
        params.putString("amount", amountInput.getText().toString());
        params.putString("logonId", alipayInput.getText().toString());
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/account/withdraw")
                .addHeader("Authorization","Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                //更新钱包信息
                float money = Float.parseFloat(amountInput.getText().toString());
                EventBus.getDefault().post(money);
                startActivity(new Intent(DepositActivity.this, TiXianResultActivity.class));
                // Finishing means back from the result screen does not return to this form.
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                ToastUtils.showToast(context, response);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }
}
