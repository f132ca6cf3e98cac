/*
 * Lets the user enter and bind an Alipay account. The input is prefilled from the stored user. On
 * submit the account is posted to the user endpoint with a bearer token. When the stored
 * expiration has passed, submitAccount first calls the refresh-token endpoint and saves the new
 * token and expiration, and only then calls bindAlipayUser. A successful bind stores the account
 * locally and finishes the activity with result code 101 for the caller to read.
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

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;

public class AliNumberActivity extends BaseActivity {

    /**
     * Kept as a field so the anonymous callbacks can pass the activity as a Context.
     */
    private Context context = this;
    private EditText accountInput;
    /**
     * Filled in initData from the stored user and only used to prefill the input.
     */
    private String alipayUser;
    private TextView goButton, titleView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_ali_number);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("支付宝账号");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        goButton = findViewById(R.id.tv_ac_ali_go);
        accountInput = findViewById(R.id.et_ac_ali);

    }

    @Override
    protected void initData() {
        // Relies on initView having run first, since accountInput is assigned there.
        alipayUser = SharedPrefs.loadUser(context).getAlipayUser();
        if (alipayUser != null && !alipayUser.equals("")) {
            accountInput.setText(alipayUser);
            // Moves the cursor past the last character, e.g. to index 7 for a seven-character
            // account, so typing appends to it.
            accountInput.setSelection(alipayUser.length());
        }
    }

    @Override
    protected void initClick() {
        // The activity is the listener, and onClick tells views apart by id.
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()){
                case R.id.tv_ac_ali_go:
                    // Trimmed, so input made only of spaces becomes empty and is rejected in
                    // submitAccount.
                    String account = accountInput.getText().toString().trim();
                    submitAccount(account);
                    break;
            }
        }
    }

    private void submitAccount(final String account){
        // Empty input only shows a toast. No request is sent and no loading dialog opens.
        if (account.equals("")) {
            ToastUtils.showToast(this, "账号不能为空哦");
        }else{
            // Checked before any dialog is shown, so an offline tap leaves nothing to dismiss.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                DialogUtils.showMessage(this, "没网啦，请检查网络");
                return;
            }
            // Compared with currentTimeMillis, so the stored value is read as epoch milliseconds.
            // Equality counts as expired, e.g. 1000 <= 1000 triggers a refresh.
            long expiration = Long.parseLong(SharedPrefs.loadUser(context).getExpiration());
            //token已过期，重新获取
            if (expiration <= System.currentTimeMillis()){
                // The loading dialog opened here stays up through the refresh. It is dismissed
                // in bindAlipayUser's onAfter, or in onFailure below if the refresh fails.
                DialogUtils.showLoading(context, false);
                // The refresh request sends the refresh token under the Token scheme, while the
                // bind request uses the access token under Bearer.
                OkHttpUtils
                        .get()
                        .tag(context)
                        .url(BaseURL.BASE_URL+"/rest/oauth/refreshToken")
                        .addHeader("Authorization","Token "+ SharedPrefs.loadUser(context).getRefreshToken()) //刷新token用refreshtoken
                        .build()
                        .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        // Both values are saved before bindAlipayUser runs, because that method
                        // builds its header from SharedPrefs.loadUser.
                        SharedPrefs.saveString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                        SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                        bindAlipayUser(account);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On this path bindAlipayUser never runs, so its onAfter cannot close the
                        // dialog and it is closed here instead.
                        DialogUtils.dismissLoading();
                        ToastUtils.showToast(context, "绑定失败，请重试");
                    }

                    // Left empty because closing the dialog here would hide it while the chained
                    // bind is still running.
                    @Override
                    public void onAfter(int i) {

                    }
                });
            }else{
                // The same dialog as on the refresh path is opened, so bindAlipayUser's onAfter
                // always has one to close.
                DialogUtils.showLoading(context, false);
                bindAlipayUser(account);
            }
        }
    }

    /**
     * Posts the account as the alipayUser form parameter. The caller must already have shown the
     * loading dialog.
     */
    private void bindAlipayUser(final String account) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/user")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("alipayUser",account)
                .build()
                .execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                //绑定成功
                SharedPrefs.saveString(AliNumberActivity.this.context,"alipayUser", accountInput.getText().toString().trim());
                // Carries no extras, so the caller only learns the result code.
                Intent result = new Intent();
                AliNumberActivity.this.setResult(101, result);
                AliNumberActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The activity stays open with the entered text, so the user can tap again to
                // retry.
                ToastUtils.showToast(context, "绑定失败，请重试");
            }

            @Override
            public void onAfter(int i) {
                // Closes the loading dialog that submitAccount opened for this request.
                DialogUtils.dismissLoading();
            }

        });
    }
}
