/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, verification status and
 * phone. initView binds the views, and initData reads the verification status once. onResume
 * refills name, phone, avatar and sex from the user record in SharedPrefs each time the screen
 * comes back. Each row click first treats an empty stored token as signed out and sends the user
 * to login; otherwise it opens an editor screen, a bottom popup or the picture chooser. Sex
 * changes and avatar uploads may refresh the access token first, and their results are written
 * back to SharedPrefs so the next onResume shows them.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.chezhu.AuditActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.BottomPopupWindow;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.photo.activity.ChooseSinglePicActivity;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.FileEncoder;
import trip.lebian.com.frogtrip.util.ImageCompressor;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.UserVo;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    private Context context;
    private LinearLayout sexLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout renzhengLayout;
    private LinearLayout phoneLayout;
    private TextView sexText;
    private TextView nameText;
    private TextView phoneText;
    private RoundedImageView iconImage;
    /**
     * Bitmap decoded from the cropped bytes returned to onActivityResult and handed to the upload
     * chain.
     */
    private Bitmap iconBitmap;
    private TextView toolbarTitleText;
    private LinearLayout iconLayout;
    /**
     * Image URL returned by the avatar upload; it is also saved as "iconPath".
     */
    private String iconUrl;
    /**
     * Verification code read once in initData: "2" shows verified and disables the row, "1" shows
     * pending and routes clicks to AuditActivity, and anything else shows unverified.
     */
    private String renzhengStatus;
    private TextView renzhengText;
    private ImageView nameIcon;
    private ImageView renzhengIcon;
    /**
     * Overlay made visible while the sex popup is open and hidden again by onDismiss.
     */
    private View coverView;

    public PersonCenterActivity() {
        // The activity stores itself as context here so every later callback and anonymous
        // listener can use it.
        context = this;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_personer_center);
        new StatusBarHelper(PersonCenterActivity.this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // toolbar is inherited from BaseActivity; its own title is blanked so that only the
        // centered title TextView shows text.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitleText = findViewById(R.id.tv_toolbar_title);
        toolbarTitleText.setText("个人信息");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        iconLayout = findViewById(R.id.ll_ac_personercenter_icon);
        sexLayout = findViewById(R.id.ll_ac_center_sex);
        nicknameLayout = findViewById(R.id.ll_ac_center_nicheng);
        renzhengLayout = findViewById(R.id.ll_ac_center_renzheng);
        phoneLayout = findViewById(R.id.ll_ac_center_phone);
        coverView = findViewById(R.id.cover_view);
        iconImage = findViewById(R.id.riv_ac_center_icon);
        nameText = findViewById(R.id.tv_ac_center_name);
        sexText = findViewById(R.id.tv_ac_center_sex);
        phoneText = findViewById(R.id.tv_ac_center_phone);
        renzhengText = findViewById(R.id.tv_ac_zuchecenter_renzheng);
        renzhengIcon = findViewById(R.id.iv_ac_zuchecenter_renzheng);
        nameIcon = findViewById(R.id.iv_ac_center_name);

    }

    @Override
    protected void initData() {
        // Registration is paired with the unregister in onDestroy and lets setRenzheng receive
        // Boolean events while the screen exists.
        EventBus.getDefault().register(this);


        // Read only here, not in onResume. A later change reaches the label only through
        // setRenzheng, and that path does not update renzhengStatus, so click routing keeps the
        // value read at start.
        renzhengStatus = SharedPrefs.loadUser(context).getIsRenzheng();
        if (renzhengStatus.equals("2")) {
            renzhengText.setText("已认证");
            renzhengIcon.setVisibility(View.GONE);
            //设置非点击
            renzhengLayout.setEnabled(false);
            renzhengLayout.setClickable(false);
        } else if (renzhengStatus.equals("1")) {
            renzhengText.setText("待认证");
        } else {
            renzhengText.setText("未认证");
        }
    }

    @Override
    protected void initClick() {
        // The activity is the single listener, and onClick dispatches on the view id.
        iconLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        renzhengLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_ac_personercenter_icon:

                // The same empty-token check guards every row: with no token it opens
                // LoginActivity and shows a toast instead of the edit action.
                if (SharedPrefs.loadUser(context).getToken().equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                    ToastUtils.show(context, "亲，登录后才能修改哦");
                } else {
                    pickAvatar();
                }
                break;
            case R.id.ll_ac_center_nicheng:
                if (SharedPrefs.loadUser(context).getToken().equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                    ToastUtils.show(context, "亲，登录后才能修改哦");
                } else {
                    // Uses request code 0, as the picture chooser does, so onActivityResult tells
                    // the two apart by result code (10002 here).
                    startActivityForResult(new Intent(this, NikeNameActivity.class), 0);
                }

                break;
            case R.id.ll_ac_center_sex:
                if (SharedPrefs.loadUser(context).getToken().equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                    ToastUtils.show(context, "亲，登录后才能修改哦");
                } else {
                    View sexView = View.inflate(this, R.layout.bottom_selected_sex, null);
                    final TextView manButton = sexView.findViewById(R.id.tv_bottom_man);
                    final TextView womanButton = sexView.findViewById(R.id.tv_bottom_nv);
                    // Passing this as the OnDismissListener makes onDismiss hide coverView however
                    // the popup closes. The buttons send "1" for man and "2" for woman, and the
                    // popup is only dismissed by a successful update.
                    final BottomPopupWindow popup = new BottomPopupWindow(this, sexView, this);
                    popup.showAtBottom();
                    coverView.setVisibility(View.VISIBLE);
                    manButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkTokenAndUpdateSex("1", popup);
                        }
                    });
                    womanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkTokenAndUpdateSex("2", popup);

                        }
                    });
                }

                break;
            case R.id.ll_ac_center_renzheng:
                if (SharedPrefs.loadUser(context).getToken().equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                    ToastUtils.show(context, "亲，登录后才能修改哦");
                } else if (renzhengStatus.equals("1")) {
                    startActivity(new Intent(this, AuditActivity.class));
                } else {
                    startActivity(new Intent(this, RenZhengActivity.class));
                }
                break;
            case R.id.ll_ac_center_phone:
                if (SharedPrefs.loadUser(context).getToken().equals("")) {
                    startActivity(new Intent(context, LoginActivity.class));
                    ToastUtils.show(context, "亲，登录后才能修改哦");
                } else {
                    startActivity(new Intent(this, PhoneActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for storage read permission through BaseActivity. The onRefresh path opens the
     * single-picture chooser with request code 0. The onDataLoaded path shows a dialog whose
     * button opens this app's page in system settings.
     */
    private void pickAvatar() {
        requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent(PersonCenterActivity.this, ChooseSinglePicActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onDataLoaded(List<String> resultList) {
                DialogUtils.showConfirmDialog(context, "请在设置中打开内存卡读写权限", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent); // 打开系统设置中应用详情页面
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
        // Switches on the result code because both screens launched from here use request code 0:
        // 10002 carries the new nickname under "nikename", and 4 carries cropped image bytes under
        // "cutImg".
        switch (resultCode) {
            case 10002:
                if (data != null) {
                    String nikeName = data.getStringExtra("nikename");
                    //获取数据后
                    SharedPrefs.saveString(context, "name", nikeName);
                    nameText.setText(nikeName);
                    nameIcon.setVisibility(View.GONE);
                    nicknameLayout.setOnClickListener(null);
                }
                break;
            case 4:
                byte[] cutImg = data.getByteArrayExtra("cutImg");
                if (cutImg != null) {
                    iconBitmap = BitmapFactory.decodeByteArray(cutImg, 0, cutImg.length);
                    // The upload chain checks network and token expiry before sending the image.
                    uploadAvatarWithRefresh(iconBitmap);
                }

                break;
            default:

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Expiration is stored as epoch milliseconds in a string. A non-numeric value makes parseLong
     * throw. Once now reaches or passes it, the refresh token is sent with the "Token " scheme.
     * The new token is saved, and only then is the update sent. Both branches show the loading
     * dialog, and updateSex's onAfter or a failed refresh closes it.
     */
    private void checkTokenAndUpdateSex(final String sex, final BottomPopupWindow popup) {
        // With no network, only a message is shown; no loading dialog opens and no request is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(PersonCenterActivity.this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else {
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                DialogUtils.showLoading(context, false);
                OkHttpUtils.get()
                        .tag(context)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {

                            @Override
                            public void onSuccess(String body) {
                                // The new expiration and token must be saved before updateSex
                                // runs, because updateSex reads the token from SharedPrefs to
                                // build its Bearer header.
                                LoginVO loginVO = JSON.parseObject(body, LoginVO.class);
                                //保存
                                SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                                SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                                updateSex(sex, popup);
                            }

                            @Override
                            public void onFailure(int code, String body) {
                                DialogUtils.dismissLoading();
                                ToastUtils.show(context, "登录已过期，请重新登录");
                            }

                            // Left empty so the loading dialog stays open across the follow-up
                            // request; updateSex's onAfter closes it.
                            @Override
                            public void onAfter(int id) {
                            }
                        });

            } else {
                DialogUtils.showLoading(context, false);
                updateSex(sex, popup);
            }

        }

    }

    /**
     * Posts the sex value as a form parameter to /rest/api/user with the Bearer access token. On
     * success it saves "sex", sets the label ("1" is 男, "2" is 女) and dismisses the popup. On
     * failure it toasts the response body and leaves the popup open. onAfter always closes the
     * loading dialog the caller opened.
     */
    private void updateSex(final String sex, final BottomPopupWindow popup) {
        new RequestParams(PersonCenterActivity.this).putString("sex", sex);
        OkHttpUtils.post().url(BaseURL.BASE_URL + "/rest/api/user")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken())
                .addParams("sex", sex)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String body) {
                        //保存sex
                        SharedPrefs.saveString(PersonCenterActivity.this, "sex", sex);
                        if (sex.equals("1")) {
                            sexText.setText("男");
                        } else if (sex.equals("2")) {
                            sexText.setText("女");
                        }
                        popup.dismiss();
                    }

                    @Override
                    public void onFailure(int code, String body) {
                        ToastUtils.show(context, body);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();

                    }
                });

    }


    /**
     * Follows the same expiry check and optional refresh as checkTokenAndUpdateSex, then continues
     * with uploadAvatar. For example, a stored expiration of 1000 with a current time of 1000 or
     * later triggers the refresh first, and a later expiration uploads at once.
     */
    private void uploadAvatarWithRefresh(final Bitmap bitmap) {
        if (!NetworkUtils.isNetworkAvailable(PersonCenterActivity.this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else {
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                DialogUtils.showLoading(context, false);
                OkHttpUtils.get()
                        .tag(context)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {

                            @Override
                            public void onSuccess(String body) {
                                LoginVO loginVO = JSON.parseObject(body, LoginVO.class);
                                //保存
                                SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                                SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                                uploadAvatar(bitmap);
                            }

                            @Override
                            public void onFailure(int code, String body) {
                                DialogUtils.dismissLoading();
                                ToastUtils.show(context, "登录已过期，请重新登录");
                            }

                            @Override
                            public void onAfter(int id) {
                            }
                        });

            } else {
                DialogUtils.showLoading(context, false);
                uploadAvatar(bitmap);
            }

        }


    }


    /**
     * Compresses the bitmap to a file with ImageCompressor and encodes that file with FileEncoder.
     * The result is sent as "fileData" with "fileExt" png to the avatar endpoint. Compression and
     * encoding run on the calling thread before the request is built.
     */
    private void uploadAvatar(Bitmap bitmap) {

        final String data = FileEncoder.encode(ImageCompressor.compress(bitmap, this).getFile());
        RequestParams requestParams = new RequestParams(this);
        requestParams.putString("fileExt", "png");
        requestParams.putString("fileData", data);
        PostFormBuilder postBuilder = OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/image/avatarUpdate")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken());
        postBuilder.params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // getString throws when "imgUrl" is absent; the catch only prints the
                            // trace, so the avatar stays unchanged. An empty URL is also skipped.
                            iconUrl = jsonObject.getString("imgUrl");
                            if (iconUrl != null && !iconUrl.equals("")) {
                                // Saving "iconPath" makes onResume load the same image on later
                                // visits.
                                SharedPrefs.saveString(PersonCenterActivity.this, "iconPath", iconUrl);
                                Glide.with(PersonCenterActivity.this).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(iconImage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int code, String body) {
                        ToastUtils.show(context, body);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that changes made in the editor screens, such as nickname or
        // phone, show on return.
        UserVo user = SharedPrefs.loadUser(this);
        String token = user.getToken();
        String name = user.getName();
        String phone = user.getPhone();
        String iconPath = user.getIconPath();
        String sex = user.getSex();
        // With an empty token no field is filled, and the layout's defaults stay.
        if (!token.equals("")) {
            phoneText.setText(ViewUtil.maskPhoneMiddle(phone));
            if (!iconPath.equals("")) {
                Glide.with(this).load(iconPath).into(iconImage);
            } else {
                iconImage.setImageResource(R.mipmap.icon_header_login);
            }
            // Without a nickname, the phone text stands in as the name, and the edit icon and row
            // click are enabled. Once a name exists, both are removed, so the nickname can be set
            // only while it is empty.
            if (name.equals("")) {
                nameText.setText(ViewUtil.maskPhoneMiddle(phone));
                nameIcon.setVisibility(View.VISIBLE);
                nicknameLayout.setOnClickListener(this);

            } else {
                nameText.setText(name);
                nameIcon.setVisibility(View.GONE);
                nicknameLayout.setOnClickListener(null);
            }
            // A null or empty sex leaves the label untouched; any value other than "1" or "2"
            // shows 请选择.
            if (sex != null && !sex.equals("")) {
                if (sex.equals("1")) {
                    sexText.setText("男");
                } else if (sex.equals("2")) {
                    sexText.setText("女");
                } else {
                    sexText.setText("请选择");
                }
            }
        }
    }

    /**
     * Delivered on the main thread so the label can be changed directly; true marks the label
     * pending, and false changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRenzheng(Boolean b) {
        if (b) {
            renzhengText.setText("待认证");
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
