/*
 * Shows and edits the signed-in user's profile on one screen: avatar, nickname, sex, phone and
 * certification status. setContent, initView and initClick build the views and wire the rows to
 * this activity's onClick. onResume refills the rows from the stored user on every return to the
 * screen, so edits made in other screens appear. Row clicks first check for an empty stored token
 * and send the user to login; otherwise they open a picker, an editor screen or a bottom popup.
 * Sex and avatar changes share one flow: check the network, refresh the access token if its stored
 * expiry has passed, post the change, then update the view and the stored values.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.zuche.NikeNameActivity;
import trip.lebian.com.frogtrip.activity.zuche.PhoneActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.BottomPopupWindow;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.FileEncoder;
import trip.lebian.com.frogtrip.util.ImageCompressor;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.photo.activity.ChooseSinglePicActivity;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.UserVo;

/**
 * Implements OnDismissListener so the sex popup can hide the dim cover view when it closes.
 */
public class ChezhuPersonCenterActivity extends BaseActivity implements PopupWindow.OnDismissListener{


    /**
     * Alias for this activity, used inside anonymous callbacks where this would name the callback.
     */
    private Context context = this;
    private LinearLayout iconLayout;
    private LinearLayout sexLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout certifyLayout;
    private LinearLayout phoneLayout;
    /**
     * Decoded bitmap from the picker result; it is uploaded right after decoding.
     */
    private Bitmap  avatarBitmap;
    /**
     * Last avatar URL returned by the upload endpoint.
     */
    private String  iconUrl;
    private RoundedImageView iconImage;
    private TextView nameText;
    private TextView sexText;
    /**
     * Overlay shown while the sex popup is open and hidden again in onDismiss.
     */
    private View coverView;
    private TextView phoneText;
    private TextView statusText;
    private TextView titleText;
    private ImageView certifyIcon;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_personer_center_chezhu);
        // Colors the status bar to match the app's status color resource.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked because the title is shown in the separate centered
        // TextView set just below.
        toolbar.setTitle("");
        titleText = (TextView)findViewById(R.id.tv_toolbar_title);
        titleText.setText("个人信息");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        iconLayout = (LinearLayout)findViewById(R.id.ll_ac_personercenter_icon);
        sexLayout =  (LinearLayout)findViewById(R.id.ll_ac_center_sex);
        nicknameLayout = (LinearLayout)findViewById(R.id.ll_ac_center_nicheng);
        certifyLayout = (LinearLayout)findViewById(R.id.ll_ac_center_renzheng);
        phoneLayout = (LinearLayout)findViewById(R.id.ll_ac_center_phone);

        coverView = findViewById(R.id.cover_view);
        iconImage = (RoundedImageView)findViewById(R.id.riv_ac_center_icon);
        nameText  =(TextView)findViewById(R.id.tv_ac_center_name);
        sexText = (TextView)findViewById(R.id.tv_ac_center_sex);
        phoneText = (TextView)findViewById(R.id.tv_ac_center_phone);
        statusText = (TextView)findViewById(R.id.tv_ac_zuchecenter_status);
        certifyIcon = (ImageView)findViewById(R.id.iv_ac_zuchecenter_status);
    }

    @Override
    protected void initData() {

        if(SharedPrefs.loadUser(context) != null){

        }
    }

    @Override
    protected void initClick() {
        iconLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        certifyLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch maps each profile row to its action; every branch except sex runs only when
        // the stored token is non-empty.
        if(v != null){
            switch (v.getId()){
                // The avatar row goes through the storage permission request before the picker
                // opens.
                case R.id.ll_ac_personercenter_icon:
                    if(SharedPrefs.loadUser(context).getToken().equals("")){
                        startActivity(new Intent(context,LoginActivity.class));  //登录
                        ToastUtils.show(context,"亲，登录后才能修改哦");
                    }else{
                        requestPicture();
                    }
                    break;
                case R.id.ll_ac_center_nicheng://昵称
                    if(SharedPrefs.loadUser(context).getToken().equals("")){
                        startActivity(new Intent(context,LoginActivity.class));  //登录
                        ToastUtils.show(context,"亲，登录后才能修改哦");
                    }else{
                        // Request code 0 is shared with the picture picker, so onActivityResult
                        // tells the two apart by result code.
                        startActivityForResult(new Intent(this,NikeNameActivity.class),0);
                    }

                    break;
                case R.id.ll_ac_center_sex:
                    if(SharedPrefs.loadUser(context).getToken().equals("")){
                        startActivity(new Intent(context,LoginActivity.class));  //登录
                        ToastUtils.show(context,"亲，登录后才能修改哦");
                        // Leaves the switch early so no popup is built for a logged-out user.
                        break;
                    }
                    View sexView = View.inflate(this, R.layout.bottom_selected_sex,null);
                    TextView manText = (TextView)sexView.findViewById(R.id.tv_bottom_man);
                    TextView womanText = (TextView)sexView.findViewById(R.id.tv_bottom_nv);
                    // This activity is passed as the dismiss listener, so closing the popup by any
                    // route also hides the cover view.
                    final BottomPopupWindow popup = new BottomPopupWindow(this,sexView,this);
                    popup.showAtBottom();
                    // The cover is shown together with the popup and cleared only through
                    // onDismiss.
                    coverView.setVisibility(View.VISIBLE);
                    manText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends "1", which postSex and onResume display as 男; the popup stays
                            // open until the post succeeds.
                            updateSex("1",popup);
                        }
                    });
                    womanText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // Sends "2", displayed as 女.
                           updateSex("2",popup);
                        }
                    });
                    break;
                case R.id.ll_ac_center_renzheng://车主认证
                    if(SharedPrefs.loadUser(context).getToken().equals("")){
                        startActivity(new Intent(context,LoginActivity.class));  //登录
                        ToastUtils.show(context,"亲，登录后才能修改哦");
                    }else{
                        startActivity(new Intent(this,ChezhuRenzhengActivity.class));
                    }
                    break;
                case R.id.ll_ac_center_phone://修改号码
                    if(SharedPrefs.loadUser(context).getToken().equals("")){
                        startActivity(new Intent(context,LoginActivity.class));  //登录
                        ToastUtils.show(context,"亲，登录后才能修改哦");
                    }else{
                        startActivity(new Intent(this,PhoneActivity.class));
                    }
                    break;
            }
        }
    }


    private void requestPicture(){
        // onRefresh opens the single-picture chooser for result; onDataLoaded instead shows a
        // dialog that leads to this app's system settings page so storage access can be turned on
        // there.
        requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent(ChezhuPersonCenterActivity.this, ChooseSinglePicActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onDataLoaded(List<String> datas) {
                DialogUtils.showConfirmDialog(context, "请在设置中打开内存卡读写权限", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a package: URI from this app's package name so the settings
                        // screen opens on this app's details.
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                        DialogUtils.dismissConfirmDialog();
                    }
                });
            }
        });


    }

    @Override
    public void onDismiss() {
        coverView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launches use request code 0, so the branch is chosen by result code: 4 carries
        // image bytes under "cutImg", 10002 carries a nickname under "nikename".
        switch (resultCode){
            case 4:
                byte[] avatarBytes = data.getByteArrayExtra("cutImg");
                // A missing byte array skips both decoding and upload.
                if (null != avatarBytes) {
                    avatarBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                    uploadAvatar(avatarBitmap);
                }
                break;
            case 10002:
                 if(data != null){
                        String nikeName = data.getStringExtra("nikename");
                        // Shows the new nickname at once; onResume also rereads the stored name.
                        nameText.setText(nikeName);
                 }
                 break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * No request is made offline. Otherwise a loading dialog is shown, and when the stored expiry
     * (parsed as a long and compared with the current epoch milliseconds) is not in the future, a
     * refresh runs before postSex. Long.parseLong throws NumberFormatException if the stored
     * expiry is not a number.
     */
    private void updateSex(final String sex,final BottomPopupWindow popup){
        if(!NetworkUtils.isConnected(this)){
            DialogUtils.showMessage(this,"没网啦，请检查网络");
        }else{
            if(Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()){
                DialogUtils.showLoading(context,false);
                // The refresh call sends the refresh token with the "Token " prefix, unlike the
                // "Bearer " prefix used for API calls.
                OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization","Token "+SharedPrefs.loadUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response,LoginVO.class);
                        // The new expiry and token are stored before postSex runs, because postSex
                        // reads the token back from storage for its header.
                        SharedPrefs.saveString(context,"expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.saveString(context,"token",loginVO.getAccessToken().getValue());
                        // The loading dialog stays up here; postSex's onAfter closes it.
                        postSex(sex,popup);
                    }
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // On refresh failure this is the only place the loading dialog is closed,
                        // since onAfter is empty.
                        DialogUtils.dismissLoading();
                        ToastUtils.show(context,"修改失败，请重试");
                    }

                    @Override
                    public void onAfter(int id) {
                    }
                });
            }else{
                DialogUtils.showLoading(context,false);
                postSex(sex,popup);
            }
        }
    }


    /**
     * Posts the sex value to the user endpoint. On success it updates the label and stored sex and
     * closes the popup. On failure it only shows a toast, leaving the popup open for another try.
     * onAfter closes the loading dialog in both cases.
     */
    private void postSex(final String sex,final BottomPopupWindow popup){
        RequestParams params = new RequestParams(this);
        params.putString("sex",sex);
        OkHttpUtils.post().url(BaseURL.BASE_URL+"/rest/api/user").addHeader("Authorization","Bearer "+SharedPrefs.loadUser(this).getToken()).addParams("sex",sex).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                SharedPrefs.saveString(ChezhuPersonCenterActivity.this,"sex",sex);
                // Values other than "1" and "2" leave the label unchanged.
                if(sex.equals("1")){
                    sexText.setText("男");
                }else if(sex.equals("2")){
                    sexText.setText("女");
                }
                SharedPrefs.saveString(context,"sex",sex + "");
                // Dismissing also triggers onDismiss, which hides the cover view.
                popup.dismiss();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtils.show(context,"修改失败，请重试");
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });

    }


    //先刷新token
    private void uploadAvatar(final Bitmap bitmap){
        // Same offline check and token refresh order as updateSex, ending in postAvatar. The
        // loading dialog opened here is closed by postAvatar's onAfter, or by the refresh failure
        // branch.
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showMessage(this,"没网啦，请检查网络");
        }else{
            if(Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()){
                //拿refreshToken刷新token
                DialogUtils.showLoading(context,false);
                OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization","Token "+SharedPrefs.loadUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response,LoginVO.class);
                        SharedPrefs.saveString(context,"expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.saveString(context,"token",loginVO.getAccessToken().getValue());
                        // Runs with the newly stored token, which postAvatar reads for its Bearer
                        // header.
                        postAvatar(bitmap);
                    }
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        DialogUtils.dismissLoading();
                        ToastUtils.show(context,"头像上传失败，请重试");
                    }

                    @Override
                    public void onAfter(int id) {
                    }
                });
            }else{
                DialogUtils.showLoading(context,false);
                postAvatar(bitmap);
            }
        }
    }
    //提交修改
    private void postAvatar(Bitmap bitmap){
        // Compresses the bitmap to a file, then encodes that file to a string sent as the form
        // field "fileData", with "fileExt" set to png.
        String bitmapString = FileEncoder.encode(ImageCompressor.compress(bitmap, this).getFile());
        RequestParams params = new RequestParams(this);
        params.putString("fileExt","png");
        params.putString("fileData",bitmapString);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL+"/rest/api/image/avatarUpdate")
                .addHeader("Authorization","Bearer "+SharedPrefs.loadUser(this).getToken());
        // The request uses the params map built above, not individual addParams calls.
        postFormBuilder.params(params.getParams()).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when "imgUrl" is absent; the catch below then
                // only prints the trace, and the avatar and stored path stay as they were.
                iconUrl = jsonObject.getString("imgUrl");
                if(iconUrl != null && !iconUrl.equals("")){
                    // Storing the URL under "iconPath" comes before loading it into the round
                    // image view, with Glide caching it on disk.
                    SharedPrefs.saveString(ChezhuPersonCenterActivity.this, "iconPath", iconUrl);
                    Glide.with(ChezhuPersonCenterActivity.this).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(iconImage);
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtils.show(context,"头像上传失败，请重试");
            }

            @Override
            public void onAfter(int id) {
                // Runs after both success and failure, so the loading dialog opened in
                // uploadAvatar always closes.
                DialogUtils.dismissLoading();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the stored user on each resume, so nickname, phone and certification changes
        // made in other screens show up here.
        UserVo user = SharedPrefs.loadUser(this);
        String token = user.getToken();
        String name = user.getName();
        String phone = user.getPhone();
        String path = user.getIconPath();
        String sex = user.getSex();
        String status = user.getCarownerStatus();

        // With an empty token none of the rows are filled, and the layout defaults stay in place.
        if(!token.equals("")){
            // The phone number is shown through maskPhoneMiddle rather than in full.
            phoneText.setText(ViewUtil.maskPhoneMiddle(phone));
            // An empty stored path falls back to the default header image.
            if(!path.equals("")){//头像
                Glide.with(this).load(path).into(iconImage);
            }else{
                iconImage.setImageResource(R.mipmap.icon_header_login);
            }

            // With no nickname, the name row shows the same masked phone number.
            if(name.equals("")){
                nameText.setText(ViewUtil.maskPhoneMiddle(phone));
            }else{
                nameText.setText(name);
            }
            // A null or empty sex leaves the label as it is; any value other than "1" or "2" shows
            // 请选择.
            if(sex != null && !sex.equals("")){
                if(sex.equals("1")){
                    sexText.setText("男");
                }else if(sex.equals("2")){
                    sexText.setText("女");
                }else{
                    sexText.setText("请选择");
                }
            }

            // Status "2" shows 已认证, hides the status icon and removes the row's click listener, so
            // the certification screen cannot be opened again from here.
            if(status.equals("2")){//已认证
                statusText.setText("已认证");
                certifyIcon.setVisibility(View.GONE);
                certifyLayout.setOnClickListener(null);
            }else{
                // Any other status, including an empty one, shows 未认证 with the icon visible.
                statusText.setText("未认证");
                certifyIcon.setVisibility(View.VISIBLE);
            }
        }



    }
}
