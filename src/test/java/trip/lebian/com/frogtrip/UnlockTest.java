/*
 * Tests the manual unlock screen against a reservation made directly through the backend API, with
 * the trip id saved to prefs where the app reads it. A typed or scanned code is sent with 开锁, and
 * the result is read back from the server's tripStatus. Camera behaviour is steered by system
 * properties that putCameraBack clears after each test. The local api helper fails the test on any
 * reply whose code is not 200.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import trip.lebian.com.frogtrip.activity.zuche.NumberLockActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.zxing.app.CaptureActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** Unlocking a reserved car on the manual unlock screen: the code typed in, or scanned from the car's QR code. */
public class UnlockTest extends AppTest {

    private static final String RIDER = "13800000001";
    /** The unlock codes printed on cars C1 and C2 (stubs/server/seed.json). */
    private static final String C1_CODE = "507312", C2_CODE = "284690";

    @After
    public void putCameraBack() {
        System.clearProperty("frogtrip.camera.qr");
        System.clearProperty("frogtrip.camera");
    }

    @Test
    public void typedCodeStartsTheTripAndGoesBackToTheRiderHome() throws Exception {
        reserve();
        run("start NumberLockActivity", "type et_ac_numberlock " + C1_CODE);
        String shown = run("tap 开锁");
        assertTrue(shown, shown.contains("toast: 解锁成功"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        // The home gets the fromunlock extra when this screen opened it.
        assertTrue(top().getIntent().getBooleanExtra("fromunlock", false));
        assertEquals(2, trip().getIntValue("tripStatus"));
    }

    @Test
    public void wrongCodeIsRefusedAndTheCarStaysReserved() throws Exception {
        reserve();
        // C2's code is typed while C1 is reserved: a real code, but the wrong car.
        run("start NumberLockActivity", "type et_ac_numberlock " + C2_CODE);
        String shown = run("tap 开锁");
        assertTrue(shown, shown.contains("toast: 密码错误"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        // Status stays 1: still reserved.
        assertEquals(1, trip().getIntValue("tripStatus"));
    }

    @Test
    public void scannedQrCodeFillsTheCodeInAndUnlocks() throws Exception {
        reserve();
        // The scanned QR content is taken from this property.
        System.setProperty("frogtrip.camera.qr", C1_CODE);
        run("start NumberLockActivity", "tap 扫码", "wait 1");
        // After the scan the unlock screen is back with the field filled in; nothing is sent until
        // 开锁.
        assertEquals(NumberLockActivity.class, top().getClass());
        assertEquals(C1_CODE, ((EditText) top().findViewById(R.id.et_ac_numberlock)).getText().toString());
        run("tap 开锁");
        assertEquals(2, trip().getIntValue("tripStatus"));
    }

    @Test
    public void withoutCameraTheScreenCloses() throws Exception {
        // the scanner, when camera use is refused
        host.deny(Manifest.permission.CAMERA);
        String shown = run("start NumberLockActivity", "tap 扫码");
        assertTrue(shown, shown.contains("抱歉，相机出现问题"));
        assertEquals(CaptureActivity.class, top().getClass());
        run("tap 确定");
        // 确定 closes the scanner.
        assertFalse(top() instanceof CaptureActivity);

        // the unlock screen, on a phone without a camera
        System.setProperty("frogtrip.camera", "none");
        // With the camera property set to none, the unlock screen shows the same error as soon as
        // it opens, before any tap.
        shown = run("start NumberLockActivity");
        assertTrue(shown, shown.contains("抱歉，相机出现问题"));
        run("tap 确定");
        assertFalse(top() instanceof NumberLockActivity);
    }

    /** A reservation of car C1 by the rider, made and stored as the rider home does. */
    private void reserve() throws Exception {
        returningUser("1");
        login(RIDER);
        // Reserving over the API skips the home, so the trip id is saved under tripid for trip()
        // to read back through getTripId.
        JSONObject trip = api("/rest/api/vehicles/reserved?carId=C1").getJSONObject("trip");
        SharedPrefs.putString(context(), "tripid", trip.getString("id"));
    }

    private JSONObject trip() throws Exception {
        // Fetches the trip by the id stored at reservation.
        return api("/rest/api/vehicles/trip?tripId=" + SharedPrefs.loadUser(context()).getTripId()).getJSONObject("trip");
    }

    private JSONObject api(String path) throws Exception {
        Request request = new Request.Builder().url(BaseURL.BASE_URL + path)
                .header("Authorization", "Bearer " + SharedPrefs.loadUser(context()).getToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject body = JSON.parseObject(response.body().string());
            // The whole body is the failure message, so a refusal shows the server's reply.
            assertEquals(body.toString(), 200, body.getIntValue("code"));
            // Only data is returned, so callers read fields from there.
            return body.getJSONObject("data");
        }
    }
}
