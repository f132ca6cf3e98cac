/*
 * Unlocks a rented vehicle with a code that is typed in or prefilled. It also keeps a camera
 * driver open behind a preview surface so the flash can be toggled, and turns the tail of a help
 * text into a tap-to-call link. The camera opens either in surfaceCreated or, when the surface
 * already exists, in onResume, and closes in onPause. The hasSurface flag tracks which of these
 * applies. Submitting without network opens BluActivity instead of calling the server. Otherwise
 * it refreshes the token when it has expired and then calls the unlock endpoint. Both a success
 * and a server code of 800 lead back to ZuCheMainActivity2 with "fromunlock" set.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.zxing.camera.CameraManager;
import trip.lebian.com.frogtrip.zxing.app.CaptureActivity;
import trip.lebian.com.frogtrip.zxing.decoding.CameraErrorListener;
import trip.lebian.com.frogtrip.listener.DataListener;

/**
 * Manual unlock screen. It sends the code typed in (prefilled from the "unlock" extra, which
 * CaptureActivity sets to a scanned code) with the saved trip id. It also shows a camera preview
 * so the flash button can work, and offers a tap-to-call support link.
 */
public class NumberLockActivity extends BaseActivity implements SurfaceHolder.Callback {

    private Context context = this;
    private TextView titleView, captureView, goView;
    private EditText codeInput;
    private Button qrcodeButton, flashButton;
    /**
     * Only unlockCode is used in the shown code; the request reads the code from codeInput at send
     * time, so later edits by the user are what gets sent.
     */
    private String unlockCode, text2, text3, text4;
    /**
     * Mirrors the torch state so one button can toggle it; onPause resets it.
     */
    private boolean flashOn = false;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume may open the
     * camera or must leave that to surfaceCreated.
     */
    private boolean hasSurface;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_number_lock);
    }

    @Override
    protected void initView() {
        // 标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("手动开锁");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        captureView = (TextView) findViewById(R.id.tv_ac_numberlock_capture);
        goView = (TextView) findViewById(R.id.tv_ac_numberlock_go);
        qrcodeButton = (Button) findViewById(R.id.qrcode_btn);
        flashButton = (Button) findViewById(R.id.flash_btn);
        codeInput = (EditText) findViewById(R.id.et_ac_numberlock);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are required for camera preview on older Android releases; newer
        // releases ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface is created asynchronously after layout, so it does not exist yet at this
        // point.
        hasSurface = false;

        // Must run after captureView is looked up above, because it reads and replaces that view's
        // text.
        setupCallPhoneLink();
    }

    @Override
    protected void initData() {
        // CameraManager.get() is called from onResume, surfaceCreated, onPause and the flash
        // button, so the manager has to be initialised here with the application context before
        // those run.
        CameraManager.init(getApplicationContext());
        Intent intent = getIntent();
        unlockCode = intent.getStringExtra("unlock");
        // With no "unlock" extra this is null, and a TextView shows null as empty text, so the
        // field simply starts blank.
        codeInput.setText(unlockCode);
    }

    @Override
    protected void initClick() {
        captureView.setOnClickListener(this);
        goView.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_numberlock_go:
                    // Without a connection the user is sent to BluActivity instead of the server
                    // request. That screen's name suggests an offline unlock path, but its code is
                    // not shown here.
                    if (NetworkUtils.isConnected(context))
                        submit();
                    else
                        startActivity(new Intent(context, BluActivity.class));
                    break;
                case R.id.qrcode_btn:
                    Intent intent = new Intent(context, CaptureActivity.class);
                    startActivity(intent);
                    // This screen finishes when switching to the scanner; CaptureActivity can
                    // start it again with a scanned code in "unlock".
                    finish();
                    break;
                case R.id.flash_btn:
                    if (!flashOn)
                        CameraManager.get().openLight();
                    else
                        CameraManager.get().offLight();
                    // The flag is flipped after the call either way; if the light call fails
                    // silently, flag and torch can differ until onPause resets it.
                    flashOn = !flashOn;
                    break;
            }
        }
    }

    private void submit() {
        if (!NetworkUtils.isConnected(this)){
            // A second network check, because submit can run after the state read in onClick has
            // changed.
            DialogUtils.showMessage(this,"没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // Dismissed in unlockVehicle's onAfter, so the dialog spans both the token
            // refresh and the unlock, or when the refresh fails.
            DialogUtils.showLoading(context, false);
            // The expired access token is replaced using the refresh token with the "Token"
            // scheme; the unlock request afterwards uses "Bearer".
            OkHttpUtils.get()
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
                            // The token and expiration are saved before this call because
                            // unlockVehicle reloads the Bearer token from SharedPrefs.
                            unlockVehicle();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // The unlock request never starts on this path, so its onAfter cannot
                            // close the dialog and it is closed here.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, "网络请求失败，请重试");
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            unlockVehicle();
        }
    }

    private void unlockVehicle() {
        // The trip id comes from the saved user, so an unlock attempt applies to the trip stored
        // locally, not to anything chosen on this screen.
        RequestParams requestParams = new RequestParams(context);
        requestParams.putString("tripId", SharedPrefs.loadUser(context).getTripId());
        requestParams.putString("code", codeInput.getText().toString().trim());
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/unlock")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // Forwards the raw body so that the code-800 check in onResponseText sees
                        // it.
                        onResponseText((String) response, id);
                    }

                    @Override
                    public void onResponseText(String response, int id) {
                        // The base handling runs first, then this method adds its own check on the
                        // same body.
                        super.onResponseText(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A JSON body with an integer "code" of 800 means a wrong code: the
                            // user gets a toast and is sent back to the main screen. A body that
                            // is not JSON, or has no "code", throws a JSONException; it is only
                            // logged.
                            if (jsonObject.getInt("code") == 800) {
                                ToastUtils.show(context, "密码错误");
                                Intent intent = new Intent(context, ZuCheMainActivity2.class);
                                intent.putExtra("fromunlock", true);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        ToastUtils.show(context, "解锁成功");
                        Intent intent = new Intent(context, ZuCheMainActivity2.class);
                        // The "fromunlock" extra is also set on the wrong-code path above, so the
                        // main screen receives the same flag in both outcomes.
                        intent.putExtra("fromunlock", true);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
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

        // Covers returning from the background while the surface still exists, when surfaceCreated
        // will not fire again.
        if (hasSurface)
            openCamera(surfaceHolder);//Camera初始化
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground, so the flash state cannot
        // outlive the screen.
        CameraManager.get().closeDriver();
        // Closing the camera turns the light off.
        flashOn = false;
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     */
    private void openCamera(SurfaceHolder holder) {
        try {
            // openDriver binds the preview to the given holder, so it may only be called once that
            // surface exists.
            CameraManager.get().openDriver(holder);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            // Runtime failures from the camera, such as a device that is busy or unavailable, get
            // the same dialog as I/O errors but are not logged.
            showCameraError();
        }
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // The same listener type handles both the OK button and cancelling, so closing the dialog
        // either way ends in the same handling.
        builder.setPositiveButton(R.string.button_ok, new CameraErrorListener(this));
        builder.setOnCancelListener(new CameraErrorListener(this));
        builder.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the driver twice if the callback fires while hasSurface is
        // already set.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that, and this only stops onResume from
        // opening the camera on a dead surface.
        hasSurface = false;
    }

    /**
     * Lets a plain click listener be used as a link span. It draws the text in the paint's link
     * color and without an underline.
     */
    class ClickableSpanWrapper extends ClickableSpan
            implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ClickableSpanWrapper(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    private void setupCallPhoneLink() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The current layout text is reused, so the link covers whatever that text ends with.
        String phone = captureView.getText().toString().trim();
        SpannableString spannablePhone = new SpannableString(phone);
        // The last 8 characters of the text are the clickable phone number
        spannablePhone.setSpan(new ClickableSpanWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is only placed through onRefresh; if onDataLoaded is used instead, the
                // user is offered a dialog that opens this app's settings page to grant the
                // permission.
                requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        callPhone();
                    }

                    @Override
                    public void onDataLoaded(List<String> list) {
                        DialogUtils.showConfirmDialog(context, "请在设置中打开打电话权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });
            }
        }), phone.length() - 8, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePhone.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen)), phone.length() - 8, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannablePhone);
        captureView.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, and the
        // link would not respond.
        captureView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The dialed number comes from the string resource, not from the characters shown in the
        // link.
        String phoneNumber = getString(R.string.phone);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // ACTION_CALL needs the CALL_PHONE permission; without it the tap does nothing.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }
}
