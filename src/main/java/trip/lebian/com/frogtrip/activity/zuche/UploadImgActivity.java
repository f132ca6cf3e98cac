/*
 * Collects four camera shots of a car (front, back, left, right) and uploads them, then either
 * unlocks the vehicle or moves on to another screen. Each image view asks for camera permission
 * and starts the capture intent with request codes 1 to 4. onActivityResult stores the returned
 * bitmap in the matching field and counts the capture. The upload button runs submitPhotos, which
 * first refreshes the access token if its stored expiry has passed, then calls uploadPhotos. The
 * upload's success handler picks the next step from the noMode and fromBundle flags read in
 * initData. The unlock path repeats the token check and ends by setting a result and finishing.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.AppConstants;
import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.FileEncoder;
import trip.lebian.com.frogtrip.util.ImageCompressor;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.PermissionUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.StartTripVo;

/**
 * Fills in BaseActivity's setContent, initView, initData and initClick hooks. The activity itself
 * is the click listener for the toolbar menu, the upload button and the four image views.
 */
public class UploadImgActivity extends BaseActivity {
    private ImageView frontImage, backImage, leftImage, rightImage;
    private TextView titleText, menuText, uploadButton, hintText;

    /**
     * Holds the activity so the anonymous callbacks below can pass it where a Context is needed,
     * since this inside them refers to the callback object.
     */
    private Context context = this;
    private File photoFile; //相机存储文件
    private Uri photoUri;       // 相机照相的Uri地址
    /**
     * Bitmaps for the front, back, left and right shots, filled in onActivityResult for request
     * codes 1 to 4; the upload check needs all four non-null.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    /**
     * Counts successful captures of any side, including retakes, so it can reach 4 before every
     * side has a picture; the upload check therefore also tests each bitmap.
     */
    private int photoCount = 0;
    /**
     * Copied from the intent extras in initData; unlockCode is sent as the code parameter of the
     * unlock request, and carId and tripId are passed on to the repair screen.
     */
    private String unlockCode, carId, tripId;

    /**
     * noMode is set when the no extra equals no, and fromBundle when a bundle extra is present;
     * together they choose where a successful upload leads.
     */
    private boolean noMode = false;
    private boolean fromBundle = false;
    private final static int REQUEST_CAMERA = 1;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_upload_img);
        // Tints the status bar with the app's status color right after the layout is set.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        menuText = (TextView) findViewById(R.id.tv_toolbar_menu);
        titleText.setText("上传照片");
        menuText.setText("报修");
        // The toolbar's own title is blanked so only the custom title TextView shows.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);

        hintText = (TextView) findViewById(R.id.tv_ac_uploadimg);
        uploadButton = (TextView) findViewById(R.id.tv_ac_uploadimg_up);
        frontImage = (ImageView) findViewById(R.id.iv_ac_uploadimg_qian);
        backImage = (ImageView) findViewById(R.id.iv_ac_uploadimg_hou);
        leftImage = (ImageView) findViewById(R.id.iv_ac_uploadimg_left);
        rightImage = (ImageView) findViewById(R.id.iv_ac_uploadimg_right);
    }

    @Override
    protected void initData() {
        // Each extra is copied only when present and, for the three ids, non-empty, so a missing
        // extra leaves the field null.
        if (getIntent().getStringExtra("no") != null && getIntent().getStringExtra("no").equals("no")) {
            noMode = true;
        }
        if (getIntent().getStringExtra("unlock") != null && !getIntent().getStringExtra("unlock").equals("")) {
            unlockCode = getIntent().getStringExtra("unlock");
        }
        if (getIntent().getStringExtra("carid") != null && !getIntent().getStringExtra("carid").equals("")) {
            carId = getIntent().getStringExtra("carid");
        }
        if (getIntent().getStringExtra("tripid") != null && !getIntent().getStringExtra("tripid").equals("")) {
            tripId = getIntent().getStringExtra("tripid");
        }

        // A bundle extra overrides carid and tripid from the plain extras, even with null when the
        // bundle lacks those keys.
        if (getIntent().getBundleExtra("bundle") != null) {
            fromBundle = true;
            carId = getIntent().getBundleExtra("bundle").getString("carid");
            tripId = getIntent().getBundleExtra("bundle").getString("tripid");
        }

        // When fromBundle is false, noMode only really changes the icon, because the listener
        // cleared here is set again in the next block.
        if (noMode) {
            toolbar.setNavigationIcon(R.drawable.icon_bck);
            toolbar.setNavigationOnClickListener(null);
        }

        if (!fromBundle) {
            // Going back via the toolbar reports result code 182 to the caller before closing;
            // onKeyDown reports the same code.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(182);
                    finish();
                }
            });
        } else {
            // With a bundle the back arrow stays visible but has no click listener.
            toolbar.setNavigationIcon(R.drawable.icon_bck);
            toolbar.setNavigationOnClickListener(null);
        }

        // Must run after initView, since it rewrites the current text of hintText.
        setupCallLink();
    }

    @Override
    protected void initClick() {
        // All six clicks are handled in onClick by view id.
        menuText.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guards against a null view before reading its id.
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // Each photo slot goes through the same steps: requestRuntimePermission for CAMERA,
            // whose onRefresh branch calls requestCamera with the slot number and whose
            // onDataLoaded branch shows a dialog. The numbers 1 to 4 become the request codes that
            // onActivityResult matches.
            case R.id.iv_ac_uploadimg_qian:
                requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        requestCamera(1);
                    }

                    @Override
                    public void onDataLoaded(List<String> data) {
                        DialogUtils.showConfirmDialog(context, "请在设置中打开相机权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens this app's details page in system settings so camera
                                // permission can be turned on, then closes the dialog.
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });

                break;
            // Same as the front slot, with request code 2 for the back picture.
            case R.id.iv_ac_uploadimg_hou:
                requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        requestCamera(2);
                    }

                    @Override
                    public void onDataLoaded(List<String> data) {
                        DialogUtils.showConfirmDialog(context, "请在设置中打开相机权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });
                break;
            // Request code 3 for the left picture.
            case R.id.iv_ac_uploadimg_left:
                requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        requestCamera(3);
                    }

                    @Override
                    public void onDataLoaded(List<String> data) {
                        DialogUtils.showConfirmDialog(context, "请在设置中打开相机权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });
                break;
            // Request code 4 for the right picture.
            case R.id.iv_ac_uploadimg_right:
                requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        requestCamera(4);
                    }

                    @Override
                    public void onDataLoaded(List<String> data) {
                        DialogUtils.showConfirmDialog(context, "请在设置中打开相机权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });

                break;
            case R.id.tv_ac_uploadimg_up:
                // The upload is gated on at least four camera results and on all four bitmaps
                // being non-null.
                if (photoCount >= 4 && frontBitmap != null && backBitmap != null
                        && leftBitmap != null && rightBitmap != null) {
                    submitPhotos();
                } else {
                    ToastUtils.showToast(context, "照片缺失");
                }
                break;
            case R.id.tv_toolbar_menu:
                // The repair menu forwards carId, tripId and whether this screen was opened with a
                // bundle, packed in a bundle extra.
                Intent intent1 = new Intent(this, TroubleFixActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("carid", carId);
                bundle.putString("tripid", tripId);
                bundle.putBoolean("from", fromBundle);
                intent1.putExtra("bundle", bundle);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * 提交图片
     */
    private void submitPhotos() {
        // Without a network the upload stops with a toast, before any loading dialog is shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网啦，请检查网络");
            return;
        }
        long nowTime = System.currentTimeMillis();
        // The stored expiration is parsed as epoch milliseconds, since it is compared with
        // currentTimeMillis; a non-numeric value makes parseLong throw. For example, expiry 1000
        // with now 1500 means the token has expired and is refreshed first.
        long tokenTime = Long.parseLong(SharedPrefs.getUserInfo(context).getExpiration());
        if (tokenTime <= nowTime) {
            // The loading dialog is shown in both branches. It is dismissed by the upload
            // handlers, or in onFailure below if refreshing fails.
            DialogUtils.showLoading(context, false);
            // 刷新token
            String url = BaseURL.BASE_URL + "/rest/oauth/refreshToken";
            // The refresh call authenticates with the refresh token under the Token scheme, while
            // the API calls use the access token under Bearer.
            OkHttpUtils.get()
                    .tag(context)
                    .url(url)
                    .addHeader("Authorization", "Token " + SharedPrefs.getUserInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The new access token and its expiry are saved under the keys token
                            // and expiration before the upload starts, so uploadPhotos runs only
                            // after a successful refresh.
                            LoginVO vo = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", vo.getAccessToken().getValue());
                            uploadPhotos();
                        }

                        @Override
                        public void onFailure(int id, String errInfo) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, errInfo);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            uploadPhotos();
        }
    }

    /**
     * 上传图片
     */
    private void uploadPhotos() {
        RequestParams params = new RequestParams(context);
        // Each bitmap is compressed to a file by ImageCompressor, and that file is turned into a
        // string by FileEncoder. The four strings go out as parameters one to four in the order
        // front, back, left, right, each tagged with a png extension.
        String front = FileEncoder.encode(ImageCompressor.compress(frontBitmap, context).getFile());
        String back = FileEncoder.encode(ImageCompressor.compress(backBitmap, context).getFile());
        String left = FileEncoder.encode(ImageCompressor.compress(leftBitmap, context).getFile());
        String right = FileEncoder.encode(ImageCompressor.compress(rightBitmap, context).getFile());
        params.putString("oneExt", "png");
        params.putString("one", front);
        params.putString("twoExt", "png");
        params.putString("two", back);
        params.putString("threeExt", "png");
        params.putString("three", left);
        params.putString("fourExt", "png");
        params.putString("four", right);
        // The trip id comes from the stored user info, not from the tripId field read from the
        // intent.
        params.putString("tripId", SharedPrefs.getUserInfo(context).getTripId());
        String url = BaseURL.BASE_URL + "/rest/api/image/uploadCarImg";
        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // Raw responses are routed into onResponseText so the JSON code field can
                        // be inspected.
                        onResponseText((String) response, id);
                    }

                    @Override
                    public void onResponseText(String response, int id) {
                        super.onResponseText(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Any code other than 200 shows the server's message and ends the
                            // loading dialog; a body that is not JSON or lacks code is only
                            // logged.
                            if (code != 200) {
                                String message = jsonObject.getString("message");
                                ToastUtils.showToast(context, message);
                                DialogUtils.dismissLoading();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // noMode is checked first, so it wins even when a bundle was passed. That
                        // branch opens the main screen with frompay1 set and leaves this activity
                        // open.
                        if (noMode) {
                            DialogUtils.dismissLoading();
                            Intent intent = new Intent(context, ZuCheMainActivity2.class);
                            intent.putExtra("frompay1", true);
                            startActivity(intent);
                        } else {
                            if (!fromBundle) {
                                // Without a bundle a successful upload goes on to unlock the car,
                                // keeping the loading dialog up until unlockVehicle's onAfter.
                                refreshTokenAndUnlock();
                            } else {
                                DialogUtils.dismissLoading();
                                // With a bundle the same bundle is handed to the payment screen
                                // and this screen closes.
                                Intent intent = new Intent(UploadImgActivity.this, PayMenoyActivity.class);
                                intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int id, String errInfo) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }
                });
    }

    /**
     * 刷新token，打开车门
     */
    private void refreshTokenAndUnlock() {
        // Mirrors the token check in submitPhotos but continues with unlockVehicle instead of the
        // upload.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        long nowTime = System.currentTimeMillis();
        long tokenTime = Long.parseLong(SharedPrefs.getUserInfo(context).getExpiration());
        if (tokenTime <= nowTime) {
            // 刷新token
            String url = BaseURL.BASE_URL + "/rest/oauth/refreshToken";
            OkHttpUtils.get()
                    .tag(context)
                    .url(url)
                    .addHeader("Authorization", "Token " + SharedPrefs.getUserInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO vo = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", vo.getAccessToken().getValue());
                            unlockVehicle();
                        }

                        @Override
                        public void onFailure(int id, String errInfo) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, errInfo);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            unlockVehicle();
        }
    }

    /**
     * 发送密码
     */
    private void unlockVehicle() {
        RequestParams params = new RequestParams(context);
        // Sends the stored trip id and the unlock code from the intent; unlockCode stays null when
        // no unlock extra was given.
        params.putString("tripId", SharedPrefs.getUserInfo(context).getTripId());
        params.putString("code", unlockCode);
        String url = BaseURL.BASE_URL + "/rest/api/vehicles/unlock";
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        onResponseText((String) response, id);
                    }

                    @Override
                    public void onResponseText(String response, int id) {
                        super.onResponseText(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Code 800 is treated as a wrong code: the caller gets RESULT_OK with
                            // fromunlock set, and this screen closes.
                            if (code == 800) {
                                // 密码错误
                                ToastUtils.showToast(context, "密码错误");
                                Intent intent = new Intent();
                                intent.putExtra("fromunlock", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        ToastUtils.showToast(context, "解锁成功");
                        // The trip start time from the response is saved before returning
                        // RESULT_OK with fromunlock and the body extra this screen was started
                        // with.
                        StartTripVo vo = JSON.parseObject(response, StartTripVo.class);
                        SharedPrefs.setStartTime(UploadImgActivity.this, vo.getTrip().getStartTime());

                        Intent intent = new Intent();
                        intent.putExtra("fromunlock", true);
                        intent.putExtra("body", getIntent().getSerializableExtra("body"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int id, String errInfo) {
                    }

                    @Override
                    public void onError(Call call, Exception paramException, int id) {
                        super.onError(call, paramException, id);
                        // On a transport error the caller still gets RESULT_OK, but with
                        // fromunlockerror set instead of fromunlock.
                        Intent intent = new Intent();
                        intent.putExtra("fromunlockerror", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onAfter(int id) {
                        // The loading dialog shown in submitPhotos is dismissed here whatever the
                        // unlock outcome.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 设置拨打电话链接
     */
    private void setupCallLink() {
        // Turns the last 12 characters of the hint text into a green, tappable link that asks for
        // CALL_PHONE permission and then dials.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = hintText.getText().toString().trim();
        SpannableString linkStringSpan = new SpannableString(text);
        // 点击拨打电话
        LinkSpan span = new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        callPhone();
                    }

                    @Override
                    public void onDataLoaded(List<String> data) {
                        DialogUtils.showConfirmDialog(context, "请在设置中打开拨打电话权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });
            }
        });

        // The span covers the final 12 characters, so the text must be at least that long or
        // setSpan throws; for a 30-character text it spans offsets 18 to 30.
        linkStringSpan.setSpan(span, text.length() - 12, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The green ForegroundColorSpan is applied on top of LinkSpan's own link coloring.
        linkStringSpan.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.colorGreen)), text.length() - 12,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(linkStringSpan);
        hintText.setText(builder);
        // LinkMovementMethod lets the TextView pass touches to the ClickableSpan.
        hintText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /***
     * 打电话
     */
    private void callPhone() {
        String phoneNumber = getString(R.string.phone);
        // ACTION_CALL dials straight away and requires CALL_PHONE, so the permission is checked
        // again and the call is silently skipped when it is not granted.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan: clicks are forwarded to the wrapped
     * listener, and the text is drawn in the paint's link color without underline.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    private void requestCamera(final int type) {
        // A second permission step through PermissionUtils, with request code 255 and a notice
        // string; its Runnable opens the camera for the given side.
        PermissionUtils.requestPermission(UploadImgActivity.this, Manifest.permission.CAMERA, getString(R.string.alertPhoto_permition_notice), 255, new Runnable() {
            @Override
            public void run() {
                openCamera(type);
            }
        });
    }

    /***
     * 获取输入流中的二进制数组
     */
    public static byte[] readStreamToBytes(InputStream inputStream) throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; a
        // 2500-byte stream is read as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inputStream.close();
        return data;
    }

    /***
     * 解码二进制数组转为Bitmap
     */
    public static Bitmap decodeBytes(byte[] data, BitmapFactory.Options opt) {
        // Returns null for null data; with null options the default decoder settings are used.
        Bitmap bitmap = null;
        if (data != null) {
            if (opt != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            } else {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return bitmap;
    }


    /**
     * 相机图片拍照返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data_res) {
        // A null result intent returns early, which also skips the super call.
        if (data_res == null) {
            return;
        }
        // decodeFile is used when the result carries a uri. Otherwise the data extra holds the
        // small bitmap the camera returns when no output file was requested, as with the intent
        // built in openCamera.
        final Uri uri = data_res.getData();
        data_res.getByteArrayExtra("cutImg");
        // Only RESULT_OK results are stored; a cancelled capture leaves the bitmap and the count
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: //车前
                    if (null != uri) {
                        frontBitmap = BitmapFactory.decodeFile(uri.getPath());
                    } else {
                        Bundle extras = data_res.getExtras();
                        frontBitmap = (Bitmap) extras.get("data");
                    }
                    frontImage.setImageBitmap(frontBitmap);
                    photoCount++;
                    // The button turns green exactly when the count reaches 4. For example, front,
                    // front, back, left gives 4 while rightBitmap is still null, so the upload
                    // check still refuses.
                    if (photoCount == 4) {
                        uploadButton.setBackgroundResource(R.drawable.st_sure_green_bg);
                    }
                    break;

                case 2://车后
                    if (null != uri) {
                        backBitmap = BitmapFactory.decodeFile(uri.getPath());
                    } else {
                        Bundle extras = data_res.getExtras();
                        backBitmap = (Bitmap) extras.get("data");
                    }
                    backImage.setImageBitmap(backBitmap);
                    photoCount++;
                    if (photoCount == 4) {
                        uploadButton.setBackgroundResource(R.drawable.st_sure_green_bg);
                    }
                    break;

                case 3: //左
                    if (null != uri) {
                        leftBitmap = BitmapFactory.decodeFile(uri.getPath());
                    } else {
                        Bundle extras = data_res.getExtras();
                        leftBitmap = (Bitmap) extras.get("data");
                    }
                    leftImage.setImageBitmap(leftBitmap);
                    photoCount++;
                    if (photoCount == 4) {
                        uploadButton.setBackgroundResource(R.drawable.st_sure_green_bg);
                    }
                    break;

                case 4: //右
                    if (null != uri) {
                        rightBitmap = BitmapFactory.decodeFile(uri.getPath());
                    } else {
                        Bundle extras = data_res.getExtras();
                        rightBitmap = (Bitmap) extras.get("data");
                    }
                    rightImage.setImageBitmap(rightBitmap);
                    photoCount++;
                    if (photoCount == 4) {
                        uploadButton.setBackgroundResource(R.drawable.st_sure_green_bg);
                    }
                    break;
            }
            // super only receives results that were RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data_res);
        }
    }

    /**
     * 打开相机拍照
     *
     * @param type 1:车前，2：车后，3：左，4：右
     */
    public void openCamera(int type) {
        // The capture intent is started only when external storage is mounted, and type doubles as
        // the request code.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent1, type);
        } else {
            Toast.makeText(this, "sdcard不可用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 创建图片文件
     */
    private File createImageFile() {
        // Creates the app's photo directory if needed and returns a File inside it named by
        // createImageName; the file itself is not created here.
        String fileStr = AppConstants.FROG_TRIP_DIR;
        File fileDir = new File(fileStr);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File f = new File(fileDir, createImageName());
        return f;
    }

    /**
     * 图片名称
     */
    @SuppressLint("SimpleDateFormat")
    private String createImageName() {
        Date curDate = new Date(System.currentTimeMillis());
        // The quoted IMG is literal, giving IMG_ followed by the date, an underscore and the time
        // to the second, plus .jpg; two calls in the same second give the same name.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String fileName = format.format(curDate) + ".jpg";
        return fileName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, not only back, sets result code 182 before the default handling.
        setResult(182);
        return super.onKeyDown(keyCode, event);
    }
}
