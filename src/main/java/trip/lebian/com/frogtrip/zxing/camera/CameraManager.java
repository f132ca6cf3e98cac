/*
 * Owns the single Camera the app scans with. openDriver opens the back camera, or the first
 * camera, on a SurfaceHolder and starts its preview; requestPreviewFrame arms a one-shot frame
 * callback; closeDriver stops and releases the camera. The camera and previewing fields let open
 * and close be called repeatedly without reopening the camera or releasing it twice.
 */
package trip.lebian.com.frogtrip.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理（单例）：打开后置摄像头并在给定的 SurfaceHolder 上预览，按需取一帧预览画面，
 * 以及开关闪光灯。init 必须先于 get 调用。
 */
public final class CameraManager {

    /**
     * A process-wide instance, null until init, so get returns null before that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    /**
     * Tracks whether startPreview has run without a matching stopPreview, so openDriver and
     * closeDriver don't repeat either call.
     */
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // A later init with another context is ignored, and the first context stays for the life
        // of the singleton.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开相机并开始预览。没有摄像头时抛出 IOException。
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // When a camera is already open, the holder argument is not used and only a stopped
        // preview is restarted.
        if (camera == null) {
            int cameraId = findBackCamera();
            if (cameraId < 0) {
                throw new IOException("No camera");
            }
            // Camera.open throws a RuntimeException when the camera can't be reached, for example
            // when another app is using it; CaptureActivity.openCamera catches that.
            camera = Camera.open(cameraId);
            if (camera == null) {
                throw new IOException("Camera " + cameraId + " could not be opened");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation(cameraId));
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            // Clearing the field lets the next openDriver open and configure the camera again.
            camera = null;
        }
    }

    /**
     * 请求下一帧预览画面，交给 callback 的 onPreviewFrame（只回调一次）。
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // One-shot: each callback delivers a single frame, so the receiver must call this
            // again to get the next one.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    // 打开闪光灯
    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    // 关闭闪光灯
    public void offLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null on a camera without flash, so the call does nothing
        // there, just as it does for an unsupported mode.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 第一个后置摄像头的编号；没有后置时用第一个摄像头，一个也没有时返回 -1。
     */
    private static int findBackCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return -1;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Reached only when cameras exist but none faces back; a device with just a front camera
        // gets 0.
        return 0;
    }

    /**
     * 预览画面随屏幕方向旋转的角度。
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras mirror, so the sum is reversed: sensor orientation 270 with the screen
            // at 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera, sensor 90 with the screen at 0 gives 90, and with the screen at 90
        // gives 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
