package trip.lebian.com.frogtrip.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/**
 * The phone's camera, as the host provides it under Robolectric (registered in
 * robolectric.properties for the start command and the tests): one back camera, none when the
 * setting frogtrip.camera is "none". The preview frame asked for with setOneShotPreviewCallback
 * comes on the main thread one frame time later, in NV21 at the preview size, and shows a QR code
 * holding the text of the setting frogtrip.camera.qr; without that setting the camera sees no
 * code, and no frame is sent.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    /** The time from one preview frame to the next (20 frames a second). */
    private static final long FRAME_MILLIS = 50;

    @RealObject
    private Camera camera;
    private int frames;

    @Implementation
    protected static int getNumberOfCameras() {
        return "none".equals(System.getProperty("frogtrip.camera")) ? 0 : 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        sendFrame(callback);
    }

    private void sendFrame(final Camera.PreviewCallback callback) {
        final String text = System.getProperty("frogtrip.camera.qr");
        if (callback == null || text == null || !isPreviewing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final byte[] frame = frame(text, size.width, size.height, 10 * frames++);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isReleased() && isPreviewing()) {
                    callback.onPreviewFrame(frame, camera);
                }
            }
        }, FRAME_MILLIS);
    }

    /**
     * NV21 at the preview size: the luminance plane, showing the code black on white and turned by
     * the given angle (a hand-held phone turns a little from frame to frame), then the chroma plane,
     * neutral.
     */
    private static byte[] frame(String text, int width, int height, double degrees) {
        int side = Math.min(width, height) * 2 / 3;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x - width / 2.0;
                double dy = y - height / 2.0;
                int u = (int) Math.floor(cos * dx + sin * dy + side / 2.0);
                int v = (int) Math.floor(-sin * dx + cos * dy + side / 2.0);
                boolean black = u >= 0 && v >= 0 && u < side && v < side && code.get(u, v);
                frame[y * width + x] = black ? 0 : (byte) 255;
            }
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}
