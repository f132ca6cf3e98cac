/*
 * Lets the user change their nickname, sends it to the server and hands it back to the calling
 * screen. Pressing the toolbar's menu text runs submit, which rejects blank input and stops when
 * there is no network. It then refreshes the access token first if the saved expiration has
 * passed, and finally calls updateNickname. The loading dialog shown in submit stays up across the
 * token refresh and the update request. It is dismissed either when the refresh fails or when the
 * update finishes.
 */
package trip.lebian.com.frogtrip.activity.zuche;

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
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.LoginVO;

public class NikeNameActivity extends BaseActivity {

    private EditText nicknameInput;
    private TextView titleView ,menuView;
    /**
     * Trimmed input captured by submit; updateNickname reads it for the request body, the saved
     * "name" and the returned extra, so submit must set it first.
     */
    private String nickname;
    private Context context =this;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_nike_name);

        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // 标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        menuView = (TextView) findViewById(R.id.tv_toolbar_menu);
        toolbar.setTitle("");
        titleView.setText("昵称");
        menuView.setText("确定");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        nicknameInput = (EditText) findViewById(R.id.et_ac_nicheng);
        // Focus is requested here, but the keyboard itself is only shown in onResume, once the
        // window can take input.
        nicknameInput.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the keyboard comes back after the screen is
        // paused and resumed.
        ViewUtil.showKeyboard(nicknameInput);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        menuView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            switch (v.getId()){
                // Only the toolbar menu text is registered in initClick, so this is the only case
                // that can arrive.
                case R.id.tv_toolbar_menu:
                    submit();
                    break;
            }
        }
    }

    /**
     * 开始提交
     */
    public void submit(){
        // Trimming first means input of only spaces counts as empty and gets the toast instead of
        // a request.
        nickname = nicknameInput.getText().toString().trim();
        if (nickname.equals(""))
            ToastUtils.show(this,"内容不能为空哦");
        else if (!NetworkUtils.isConnected(this)){
            DialogUtils.showMessage(this,"没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // Reached when the saved expiration, a millisecond count stored as a decimal string,
            // is at or before now; e.g. expiration "5000" with the clock at 5000 counts as expired
            // and triggers a refresh.
            DialogUtils.showLoading(context,false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The new token and expiration are written to SharedPrefs before
                            // updateNickname runs, because it reads the Bearer token back from
                            // SharedPrefs instead of from this response.
                            LoginVO vo = JSON.parseObject(response , LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            updateNickname();
                        }
                        @Override
                        public void onFailure(int code, String message) {
                            // updateNickname is never reached on this path, so its onAfter cannot
                            // dismiss the dialog and this callback must.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, "修改失败，请重试");
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context,false);
            updateNickname();
        }
    }

    //修改服务器的昵称
    private void updateNickname() {
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/user")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken())
                .addParams("nickname", nickname)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {

                        // The local name is only overwritten after the server accepted the change,
                        // so a failed request leaves the stored name as it was.
                        SharedPrefs.saveString(NikeNameActivity.this, "name", nickname);
                        Intent intent=new Intent();
                        intent.putExtra("nikename",nickname);
                        // The caller receives result code 10002 with the new name under the
                        // "nikename" key and can match on both.
                        setResult(10002,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(NikeNameActivity.this, "修改失败，请重试");
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the loading dialog from submit on both the success and failure
                        // outcomes of the update.
                        DialogUtils.dismissLoading();
                    }
                });
    }
}
