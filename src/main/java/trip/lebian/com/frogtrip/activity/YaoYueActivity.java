/*
 * Invite-friends screen that fetches the user's spread code, shows it, copies it to the clipboard
 * on tap and shares a link to four platforms through the Umeng share SDK. initData compares the
 * stored expiration with the current time. If it has passed, it refreshes the access token with
 * the refresh token, stores the new expiration and token, then loads the code; otherwise it loads
 * the code directly. A loading dialog opens in initData and is closed either by a refresh failure
 * or by the code request's onAfter. Share taps go through requestContactsPermissions inherited
 * from BaseShareActivity, and onPermisionGot builds the actual share.
 */
package trip.lebian.com.frogtrip.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseShareActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;

public class YaoYueActivity extends BaseShareActivity {
    private TextView titleText;
    private TextView codeText;
    private ImageView wxIcon;
    private ImageView pyqIcon;
    private ImageView qqIcon;
    private ImageView weiboIcon;
    /**
     * Alias of the activity used inside anonymous callbacks, where this would mean the callback
     * object.
     */
    private Context context = this;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_yaoyue);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("邀请好友");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        codeText = (TextView) findViewById(R.id.tv_ac_yaoyue_code);
        wxIcon = (ImageView) findViewById(R.id.iv_ac_yaoyue_wx);
        pyqIcon = (ImageView) findViewById(R.id.iv_ac_yaoyue_pyq);
        qqIcon = (ImageView) findViewById(R.id.iv_ac_yaoyue_qq);
        weiboIcon = (ImageView) findViewById(R.id.iv_ac_yaoyue_wb);
    }

    @Override
    protected void initData() {
        // Expects the stored expiration to be a millisecond count in decimal text, and an empty or
        // non-numeric value makes Long.parseLong throw. Equality already counts as expired: an
        // expiration of 2000 with a current time of 2000 takes the refresh path.
        if(Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()){//刷新token
            DialogUtils.showLoading(context , false);
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token "+ SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {

                        @Override
                        public void onSuccess(String response) {
                            LoginVO model = JSON.parseObject(response, LoginVO.class);
                            // The expiration is saved as a string via + "", which is the form
                            // parseLong reads on the next visit.
                            SharedPrefs.saveString(context , "expiration" ,model.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context , "token" ,model.getAccessToken().getValue());
                            // Called only after the new token is saved, because loadSpreadCode
                            // reads the token back from SharedPrefs.
                            loadSpreadCode();
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            // This path never reaches loadSpreadCode, so the dialog has to be
                            // dismissed here.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context ,msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });

        }else{
            // The dialog opens on both branches and is closed in loadSpreadCode's onAfter.
            DialogUtils.showLoading(context , false);
            loadSpreadCode();
        }

    }

    /**
     * Requests the user's spread code with the stored access token and writes it into codeText.
     */
    private void loadSpreadCode() {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/spread/get").addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken()).build().execute(
                new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Expects a response shaped like {"spreadCode":{"spreadCode":"..."}}.
                            // A JSONException is only printed, and codeText keeps its previous
                            // text.
                            JSONObject spreadCode = obj.getJSONObject("spreadCode");
                            String spreadCode1 = spreadCode.getString("spreadCode");
                            codeText.setText(spreadCode1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        ToastUtils.show(context ,msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // This request path's only dialog dismissal sits in onAfter rather than in
                        // onSuccess or onFailure.
                        DialogUtils.dismissLoading();
                    }
                }

        );
    }

    @Override
    protected void initClick() {
        codeText.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        pyqIcon.setOnClickListener(this);
    }


    @Override
    protected void onPermisionGot(SHARE_MEDIA platform) {
        // The shared link is this address with the stored phone appended as the phone query value,
        // wrapped in a UMWeb with title, description and the app icon as thumbnail.
        String url="http://app.share-host.example/share/checkPhone?phone=";
        url = url + SharedPrefs.loadUser(this).getPhone();
        new ShareAction(this).setPlatform(platform)
                .withText("蓝鲸畅游分享")
                .withMedia(new UMWeb(url,
                        "蓝鲸畅游", "蓝鲸畅游",new UMImage(this, R.mipmap.icon)))
                .withText("蓝鲸畅游分享")//分享内容
                .setCallback(shareListener).share();
    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_yaoyue_code://复制邀请码
                    // Copies the trimmed text currently shown, so before the code loads it copies
                    // the layout's default text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    TextView textView = (TextView) v;
                    String string = textView.getText().toString().trim();
                    cmb.setText(string);
                    ToastUtils.show(this , "复制成功");
                    break;
                case R.id.iv_ac_yaoyue_wx:
                    // Each icon maps to one SHARE_MEDIA value: WEIXIN, WEIXIN_CIRCLE, QQ and SINA,
                    // in the order of these cases.
                    requestContactsPermissions(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.iv_ac_yaoyue_pyq:
                    requestContactsPermissions(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.iv_ac_yaoyue_qq:
                    requestContactsPermissions(SHARE_MEDIA.QQ);
                    break;
                case R.id.iv_ac_yaoyue_wb:
                    requestContactsPermissions(SHARE_MEDIA.SINA);
                    break;
            }
        }

    }

    /**
     * Reports the outcome of each share with a toast; the start callback does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(YaoYueActivity.this , "分享成功");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(YaoYueActivity.this , "分享失败");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(YaoYueActivity.this , "取消分享");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK receives the replies from the
        // platform apps it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
