/*
 * Scans a QR code from the camera preview. The activity asks for camera permission, then opens the
 * back camera through the CameraManager singleton once the permission is granted and the preview
 * surface exists. Frames are decoded one at a time: each frame callback either hands the decoded
 * text to handleDecode or asks for the next frame, so only one frame is pending. Pausing always
 * closes the camera, and resuming or a new surface reopens it.
 */
package trip.lebian.com.frogtrip.zxing.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.zuche.NumberLockActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.zxing.camera.CameraManager;
import trip.lebian.com.frogtrip.zxing.decoding.CameraErrorListener;

/**
 * 扫码开锁：相机预览的每一帧交给 zxing 解码，扫到二维码后把内容作为 "unlock"
 * 带回手动开锁页（NumberLockActivity）并关闭本页。没有相机时提示后关闭。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TextView titleView;
    private SurfaceHolder surfaceHolder;
    /**
     * true between surfaceCreated and surfaceDestroyed. Opening the camera waits on it because the
     * preview needs a live surface.
     */
    private boolean hasSurface;
    private MultiFormatReader reader;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("扫码开锁");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Starts false, and surfaceCreated sets it and opens the camera, so the first open
        // normally happens there rather than in onResume.
        hasSurface = false;
    }

    @Override
    protected void initData() {
        // init builds the singleton only on the first call. Passing the application context keeps
        // the long-lived singleton from holding this activity.
        CameraManager.init(getApplicationContext());
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the hints to QR_CODE keeps the reader from trying other barcode formats on
        // every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new DataListener() {
            @Override
            public void onRefresh() {
                // 授权后若预览画布已就绪就打开相机，否则等 surfaceCreated
                if (hasSurface) {
                    openCamera(surfaceHolder);
                }
            }

            @Override
            public void onDataLoaded(List<String> denied) {
                // A denied camera permission shows the same dialog as a camera failure, and
                // closing that dialog finishes this screen.
                showCameraError();
            }
        });
    }

    @Override
    protected void initClick() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived the pause, the camera reopens here; otherwise surfaceCreated
        // does it. openDriver skips a camera that is already open, so both paths may run.
        if (hasSurface) {
            openCamera(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause frees the camera for other apps. closeDriver does nothing when
        // the camera was never opened, for example after permission was denied.
        CameraManager.get().closeDriver();
    }

    private void openCamera(SurfaceHolder holder) {
        // 相机权限的结果未到时先不打开
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // openDriver starts the preview, and requestPreviewFrame arms the one-shot callback
            // that starts the onPreviewFrame loop; without it no frame is ever decoded.
            CameraManager.get().openDriver(holder);
            CameraManager.get().requestPreviewFrame(this);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new CameraErrorListener(this));
        builder.setOnCancelListener(new CameraErrorListener(this));
        builder.show();
    }

    /**
     * 一帧预览画面（NV21，前 width*height 字节为亮度）：解出二维码就返回结果，否则再取下一帧。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for every frame, so the crop always matches the preview: 640x480 gives
        // a crop at 0,0 of 640 by 480 over the first 307200 luminance bytes, not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 这一帧里没有可识别的二维码
        } finally {
            // reset runs after every attempt, hit or miss, so the next decodeWithState starts
            // fresh with the hints set in initData.
            reader.reset();
        }
        if (result != null) {
            handleDecode(result.getText());
        } else {
            // With no code in this frame, exactly one more frame is requested. The request is
            // ignored once the camera has closed, which ends the loop.
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    private void handleDecode(String code) {
        Intent intent = new Intent(this, NumberLockActivity.class);
        intent.putExtra("unlock", code);
        startActivity(intent);
        // finish takes the scanner off the back stack. Since no further frame is requested,
        // decoding stops here.
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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
        // The camera isn't closed here; onPause does that, and the cleared flag makes the next
        // surfaceCreated reopen it.
        hasSurface = false;
    }
}
