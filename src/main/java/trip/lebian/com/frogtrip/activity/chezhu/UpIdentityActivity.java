/*
 * Lets a car owner pick photos of four documents (both sides of an ID card and two driving-licence
 * pages), previews them, and submits them once the agreement box is ticked. Each pick goes through
 * a permission request to a picker screen, and the result comes back to onActivityResult under the
 * same request code. Submitting checks login, images and network, refreshes the access token if it
 * has expired, posts the four compressed and encoded images, then checks the token again and asks
 * the server which documents it holds. A single loading dialog runs across that whole chain, and
 * every step that stops the chain closes it.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.FileEncoder;
import trip.lebian.com.frogtrip.util.ImageCompressor;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.photo.activity.ChooseSinglePicActivity;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 车主上传证件。
 * */
public class UpIdentityActivity extends BaseActivity {
    /**
     * Kept as a field so that anonymous callbacks, where this means the callback, can still reach
     * the activity.
     */
    private Context context = this;

    private FrameLayout idFrontFrame, idBackFrame, dvFrontFrame, dvBackFrame;
    private TextView submitButton,toolbarTitle,agreementText;
    private LinearLayout agreeLayout;
    private CheckBox agreeCheckBox;
    /**
     * Each frame, image and mask group forms one slot; choosing an image fills the ImageView and
     * hides that slot's mask.
     */
    private ImageView idFrontImage, idBackImage, dvFrontImage, dvBackImage;
    private View idFrontMask, idBackMask, dvFrontMask, dvBackMask;
    private int uploadedCount = 0;
    /**
     * Stays null until onActivityResult decodes a picked image for its slot; submitIdentity
     * refuses to send while any slot is still null.
     */
    private Bitmap idFrontBitmap, idBackBitmap, permitFrontBitmap, permitBackBitmap;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_up_identity);
        // Tints the status bar with the app's status colour as soon as the layout is set.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle=(TextView)findViewById(R.id.tv_toolbar_title);
        // The Toolbar's own title is cleared so that only the custom title TextView set on the
        // next line is shown.
        toolbar.setTitle("");
        toolbarTitle.setText("上传证件");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        agreementText=(TextView)findViewById(R.id.tv_ac_identity_detail);
        submitButton = (TextView) findViewById(R.id.tv_ac_upidentity_go);
        idFrontFrame = (FrameLayout) findViewById(R.id.fl_ac_identity_id_qian);
        dvFrontFrame = (FrameLayout) findViewById(R.id.fl_ac_identity_dv_qian);
        idBackFrame = (FrameLayout) findViewById(R.id.fl_ac_identity_id_hou);
        dvBackFrame = (FrameLayout) findViewById(R.id.fl_ac_identity_dv_hou);
        idFrontImage = (ImageView) findViewById(R.id.iv_ac_identity_id_qian);
        idBackImage = (ImageView) findViewById(R.id.iv_ac_identity_id_hou);
        dvFrontImage = (ImageView) findViewById(R.id.iv_ac_identity_dv_qian);
        dvBackImage = (ImageView) findViewById(R.id.iv_ac_identity_dv_hou);
        idFrontMask = findViewById(R.id.view_ac_identity_id_qian);
        idBackMask = findViewById(R.id.view_ac_identity_id_hou);
        dvFrontMask = findViewById(R.id.view_ac_identity_dv_qian);
        dvBackMask = findViewById(R.id.view_ac_identity_dv_hou);
        agreeLayout=(LinearLayout)findViewById(R.id.ll_ac_up_check);
        agreeCheckBox=(CheckBox)findViewById(R.id.cb_ac_load);
    }

    @Override
    protected void initData() {
        setupAgreementText();
    }

    @Override
    protected void initClick() {
        submitButton.setOnClickListener(this);
        idFrontFrame.setOnClickListener(this);
        idBackFrame.setOnClickListener(this);
        dvFrontFrame.setOnClickListener(this);
        dvBackFrame.setOnClickListener(this);
        // The whole agreement row is clickable, not just the checkbox, and onClick toggles the box
        // for it.
        agreeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guards against a null view before reading its id.
        if (v == null) {
            return;
        }
        // The four image frames pass request codes 0 to 3 to pickImage, and onActivityResult
        // switches on the same codes, so each code has to stay paired with its slot.
        switch (v.getId()) {
            case R.id.fl_ac_identity_id_qian://身份证（人像面）
                pickImage(0);
                break;
            case R.id.fl_ac_identity_id_hou://身份证（国徽面）
                pickImage(1);
                break;
            case R.id.fl_ac_identity_dv_qian://驾驶证（主页）
                pickImage(2);
                break;
            case R.id.fl_ac_identity_dv_hou://驾驶证（子页）
                pickImage(3);
                break;
            case R.id.tv_ac_upidentity_go: // 提交
                // Submission is blocked until the agreement is ticked; all other checks happen
                // later, inside submitIdentity.
                if (!agreeCheckBox.isChecked()){
                    ToastUtils.show(this,"同意协议后才能提交");
                    return;
                }
                submitIdentity(idFrontBitmap, idBackBitmap, permitFrontBitmap, permitBackBitmap);
                break;
            case R.id.ll_ac_up_check:
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The picker returns the cropped image as a byte array under the "cutImg" extra; a
            // result without data leaves every slot unchanged.
            byte[] bis = data.getByteArrayExtra("cutImg");
            switch (requestCode) {
                case 0://身份证（人像面）
                    // For example, a result with code 0 fills idFrontBitmap, shows it in
                    // idFrontImage and hides idFrontMask, leaving the other three slots alone.
                    idFrontBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    idFrontImage.setImageBitmap(idFrontBitmap);
                    idFrontMask.setVisibility(View.INVISIBLE);
                    updateSubmitButton();
                    break;
                case 1://身份证（国徽面）
                    idBackBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    idBackImage.setImageBitmap(idBackBitmap);
                    idBackMask.setVisibility(View.INVISIBLE);
                    updateSubmitButton();
                    break;
                case 2://驾驶证（主页）
                    permitFrontBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    dvFrontImage.setImageBitmap(permitFrontBitmap);
                    dvFrontMask.setVisibility(View.INVISIBLE);
                    updateSubmitButton();
                    break;
                case 3://驾驶证（子页）
                    permitBackBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    dvBackImage.setImageBitmap(permitBackBitmap);
                    dvBackMask.setVisibility(View.INVISIBLE);
                    updateSubmitButton();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateSubmitButton() {
        uploadedCount++;
        // This only recolours the button once all four slots hold an image. Submission itself
        // does not use this count; submitIdentity checks that all four bitmaps are non-null.
        if (idFrontBitmap != null && idBackBitmap != null && permitFrontBitmap != null && permitBackBitmap != null) {
            submitButton.setBackgroundResource(R.drawable.st_sure_green_bg);
        }
    }

    private void pickImage(final int requestCode) {
        // onRefresh opens the picker screen with type 1 and starts it for a result under the given
        // code; onDataLoaded ignores its list and shows a dialog asking the user to grant storage
        // access.
        requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent(context, ChooseSinglePicActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onDataLoaded(List<String> path) {
                DialogUtils.showConfirmDialog(context, "请在设置中打开内存卡读写权限", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system details page for this app's own package, then closes
                        // the confirm dialog.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        DialogUtils.dismissConfirmDialog();
                    }
                });
            }
        });

    }

    /**
     * The parameters shadow the bitmap fields, and onClick passes those fields in; the final
     * modifiers let the refresh callback pass them on to uploadImages.
     */
    private void submitIdentity(final Bitmap idFrontBitmap, final Bitmap idBackBitmap, final Bitmap permitFrontBitmap,
                                final Bitmap permitBackBitmap) {
        // Checks run in this order: login, then all four images, then network. Each failure shows
        // a toast and returns before the loading dialog appears.
        if (SharedPrefs.loadUser(context).getToken().equals("")) {
            ToastUtils.show(context, "登录后才能操作哦");
            return;
        }
        if (idFrontBitmap == null || idBackBitmap == null || permitFrontBitmap == null || permitBackBitmap == null) {
            ToastUtils.show(context, "还有没有选择的图片哦");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
            return;
        }
        // 检查 token 有效性
        long tokenExpired = Long.parseLong(SharedPrefs.loadUser(context).getExpiration());
        // The stored expiration is parsed as epoch milliseconds and compared with the current
        // time. For example, an expiration of 5000 with a current time of 6000 takes the refresh
        // branch, while 7000 goes straight to upload. A value that is not numeric makes parseLong
        // throw.
        if(tokenExpired <= System.currentTimeMillis()){
            // The loading dialog is shown here on both branches. It is dismissed in
            // checkIdentityStatus's onAfter, or when an earlier step fails. The refresh call sends the refresh token with a
            // "Token " prefix, while API calls send the access token with "Bearer ".
            DialogUtils.showLoading(context, false);

            // 刷新 TOKEN
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Saves the new expiration and access token under the "expiration" and "token"
                    // keys before uploading, because uploadImages reads the token again through
                    // loadUser to build its Bearer header.
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    // 保存 TOKEN 信息
                    SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                    SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                    // 上传图片
                    uploadImages(idFrontBitmap, idBackBitmap, permitFrontBitmap, permitBackBitmap);
                }

                @Override
                public void onFailure(int code, String error) {
                    // A failed refresh ends the chain, so the dialog opened above is closed here.
                    DialogUtils.dismissLoading();
                    ToastUtils.show(context, error);
                }

                // Left empty on purpose, so the loading dialog stays open while the upload
                // continues.
                @Override
                public void onAfter(int id) {

                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            uploadImages(idFrontBitmap, idBackBitmap, permitFrontBitmap, permitBackBitmap);
        }
    }

    /**
     * Sends all four images in one form POST. Each bitmap is compressed to a file, that file is
     * encoded to a string, and the string is paired with an extension field that is always "png".
     */
    private void uploadImages(Bitmap idFrontBitmap, Bitmap idBackBitmap, Bitmap permitFrontBitmap,
                              Bitmap permitBackBitmap) {
        // 构造上传参数
        RequestParams params = new RequestParams(context);
        // 压缩图片，并编码上传图片
        String idFrontStr = FileEncoder.encode(ImageCompressor.compress(idFrontBitmap, context).getFile());
        String idBackStr = FileEncoder.encode(ImageCompressor.compress(idBackBitmap, context).getFile());
        String permitFrontStr = FileEncoder.encode(ImageCompressor.compress(permitFrontBitmap, context).getFile());
        String permitBackStr = FileEncoder.encode(ImageCompressor.compress(permitBackBitmap, context).getFile());
        // Field names follow the server's pattern: idimgOne and idimgTwo for the ID sides,
        // permitOne and permitTwo for the licence pages, each with a matching Ext field.
        params.put("idimgOneExt", "png");
        params.put("idimgOne", idFrontStr);
        params.put("idimgTwoExt", "png");
        params.put("idimgTwo", idBackStr);
        params.put("permitOneExt", "png");
        params.put("permitOne", permitFrontStr);
        params.put("permitTwoExt", "png");
        params.put("permitTwo", permitBackStr);
        // 使用 POST 方式上传
        PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/image/identiCarOwner")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken());
        // On success the dialog stays open, because verifyTokenThenCheckStatus carries it on into
        // the status check.
        builder.params(params.getParams()).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // 上传成功后到审核页面
                verifyTokenThenCheckStatus();
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed upload ends the chain, so the dialog is closed here and the server's
                // error is shown.
                DialogUtils.dismissLoading();
                ToastUtils.show(context, error);
            }

            @Override
            public void onAfter(int id) {
            }
        });
    }

    /**
     * Runs after a successful upload and repeats the token-expiry check, since the token may have
     * run out while the images were being sent.
     */
    private void verifyTokenThenCheckStatus() {
        // The loading dialog from submitIdentity is still open at this point, so it is closed
        // before the offline message is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.dismissLoading();
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        // 检查 token 有效性
        long tokenExpired = Long.parseLong(SharedPrefs.loadUser(context).getExpiration());
        if(tokenExpired <= System.currentTimeMillis()){
            // Shows the loading dialog again on both branches; checkIdentityStatus's onAfter is
            // where it finally closes.
            DialogUtils.showLoading(context, false);

            // 刷新 TOKEN
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    // 保存 TOKEN 信息
                    SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                    // The refreshed token is saved before checkIdentityStatus, which reads it
                    // again for its Bearer header.
                    SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                    // 检查上传状态
                    checkIdentityStatus();
                }

                @Override
                public void onFailure(int code, String error) {
                    // A failed refresh here ends the chain before the status request is ever made.
                    DialogUtils.dismissLoading();
                    ToastUtils.show(context, error);
                }

                @Override
                public void onAfter(int id) {

                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            checkIdentityStatus();
        }
    }

    /**
     * Asks the server which of the four documents it now holds, and only moves on when it reports
     * all of them.
     */
    private void checkIdentityStatus() {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/identiCarOwner")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The response uses drivingPermitOne and drivingPermitTwo, not the permitOne
                    // and permitTwo names used in the upload. If any of the four keys is missing,
                    // getBoolean throws.
                    boolean idFrontUploaded = obj.getBoolean("idimgOne");
                    boolean permitFrontUploaded = obj.getBoolean("drivingPermitOne");
                    boolean idBackUploaded = obj.getBoolean("idimgTwo");
                    boolean permitBackUploaded = obj.getBoolean("drivingPermitTwo");

                    // If all four flags are true, the carownerStatu value is stored as "1" and the
                    // audit screen opens in place of this one. If any flag is false, a toast is
                    // shown and the user stays here.
                    if (idFrontUploaded && permitFrontUploaded && idBackUploaded && permitBackUploaded) {
                        SharedPrefs.saveString(context, "carownerStatu", "1");
                        Intent intent = new Intent(context, AuditActivity.class);
                        startActivity(intent); // 转跳到审核页
                        finish();
                    } else {
                        ToastUtils.show(context, "证件缺失");
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete response is only logged and shows the user
                    // nothing, though onAfter still closes the dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtils.show(context, error);
            }

            @Override
            public void onAfter(int id) {
                // Runs after both success and failure, so this is the one place where the dialog
                // shown for the status check is closed.
                DialogUtils.dismissLoading();
            }
        });
    }
    /**
     * Turns the layout's existing agreement text into a single green link that opens the car owner
     * protocol page in WebActivity.
     */
    private void setupAgreementText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // The text comes from the layout and is trimmed, so the span ranges below cover exactly
        // the characters that remain.
        String text1 = agreementText.getText().toString().trim();
        final SpannableString spannableString1 = new SpannableString(text1);
        ListenerSpan listenerSpan1 = new ListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpIdentityActivity.this, WebActivity.class);
                intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/CarownerProtocol.html");
                startActivity(intent);
            }
        });
        // The clickable span and the colour span each cover the whole string, from 0 to its
        // length, so a tap anywhere on the text opens the protocol.
        spannableString1.setSpan(listenerSpan1, 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.colorGreen)),0,text1.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(spannableString1);
        agreementText.setText(sb);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Wraps a plain View.OnClickListener as a ClickableSpan so that span clicks can go to an
     * ordinary listener.
     */
    class ListenerSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the span in the paint's link colour.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);// 去掉下划线
        }
        @Override
        public void onClick(View widget) {
            // Passes the clicked widget straight on to the wrapped listener.
            this.listener.onClick(widget);
        }
    }
}
