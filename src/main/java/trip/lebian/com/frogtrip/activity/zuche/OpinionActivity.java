/*
 * Collects a feedback text and posts it to the server's guestbook endpoint, then closes on
 * success. The submit button checks for a saved token, and submit checks for blank text and a
 * network connection. It then refreshes an expired access token first and hands off to
 * submitOpinion. The loading dialog from submit is closed either in the refresh failure callback
 * or in submitOpinion's onAfter.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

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

public class OpinionActivity extends BaseActivity {


    private TextView titleView,submitView;
    private EditText contentInput;
    private Context context=this;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_opinion);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // 标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("意见与建议");
        submitView= (TextView) findViewById(R.id.tv_ac_opinion_go);
        contentInput = (EditText) findViewById(R.id.et_ac_opinion_go);

    }

    @Override
    protected void initData() {
        // The watcher only shows a hint about the 200-character limit; it does not cut or block
        // the text.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the trimmed length is exactly 200, e.g. on typing the 200th
                // non-blank-ended character. Leading or trailing spaces do not count, and lengths
                // above 200 give no toast.
                if (contentInput.getText().toString().trim().length() == 200) {
                    ToastUtils.show(OpinionActivity.this, "最多输入200字");
                }
            }
        });

    }

    @Override
    protected void initClick() {
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            switch (v.getId()){
                case R.id.tv_ac_opinion_go:
                    // An empty saved token is treated as logged out, so no request is attempted;
                    // this is checked before submit's blank-text and network checks.
                    if(SharedPrefs.loadUser(context).getToken().equals(""))
                        ToastUtils.show(context, "您还没有登录");
                    else
                        submit();
                    break;
            }
        }
    }

    /**
     * 开始提交
     */
    private void submit(){
        // Text of only whitespace counts as empty, so blank feedback never reaches the network.
        if (contentInput.getText().toString().trim().equals(""))
            ToastUtils.show(context, "你的宝贵意见还没有填写哦");
        else if (!NetworkUtils.isConnected(this)){
            DialogUtils.showMessage(this,"没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // Reached when the stored expiration, a millisecond count kept as a decimal string, is
            // at or before now. For example, an expiration equal to the current time already
            // counts as expired.
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO vo = JSON.parseObject(response , LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            // Saved before submitOpinion because it reads the Bearer token back
                            // from SharedPrefs.
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            submitOpinion();
                        }
                        @Override
                        public void onFailure(int code, String message) {
                            // submitOpinion is not reached on this path, so the dialog shown above
                            // has to be closed here.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, "提交失败，请稍后重试");
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context,false);
            submitOpinion();
        }
    }

    private void submitOpinion() {
        RequestParams requestParams = new RequestParams(this);
        // The text is re-read and trimmed at send time, so it matches what passed the blank check
        // in submit.
        requestParams.putString("guestbookContent", contentInput.getText().toString().trim());
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/guestbook/submit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken())
                .params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {

                        ToastUtils.show(OpinionActivity.this,"提交成功");
                        // Finishing only on success keeps the text on screen after a failure so
                        // the user can retry.
                        finish();
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(OpinionActivity.this, "提交失败，请稍后重试");
                    }
                    @Override
                    public void onAfter(int id) {
                        // Closes the dialog that submit opened, whether the post succeeded or
                        // failed.
                        DialogUtils.dismissLoading();
                    }
                });
    }
}
