/*
 * Drives the rider's reservation flow against the test server and checks both the screen dump and
 * the server's trip record. homeAs and reserve reach a held car through the UI. elapse moves the
 * server clock and the app's time together, so charges and countdowns stay in step. api calls the
 * backend directly with the stored token. reservedBeforeStart uses api to create a reservation
 * dated minutes back, so the restart tests open the app onto an existing trip.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.zuche.PayMenoyActivity;
import trip.lebian.com.frogtrip.activity.zuche.UploadImgActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** Reserving a car from the rider home: countdown, charge, auto-cancel, find, cancel, refusals, resuming after a restart. */
public class ReservationTest extends AppTest {

    /** A returning rider's home, logged in, the promotion overlay closed. */
    private void homeAs(String phone) throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(phone);
        run("tap iv_ac_zuchemain_close");
    }

    /** Reserves the car the pager shows (the nearest) and returns the reservation's id. */
    private String reserve() throws Exception {
        // The success dialog must appear before it is dismissed. The trip id is then read from the
        // user record the app saved.
        String s = run("tap tv_ac_main_go", "tap iv_circle");
        assertTrue(s, s.contains("预约成功"));
        run("tap 我知道了");
        return SharedPrefs.getUser(context()).getTripId();
    }

    /** Time passes for the app and the backend alike. */
    private String elapse(int seconds) throws Exception {
        // The server clock moves first, so any request the app makes during the wait sees the
        // later time.
        server.advanceClock(seconds * 1000L);
        return run("wait " + seconds);
    }

    /** A call to the backend with the stored login, as the app (or its earlier run) makes it; returns data. */
    private JSONObject api(String pathAndQuery) throws Exception {
        // The bearer token is the one the app stored at login, so these calls act as the logged-in
        // rider.
        Request request = new Request.Builder().url(server.url() + "/rest/api/" + pathAndQuery)
                .header("Authorization", "Bearer " + SharedPrefs.getUser(context()).getToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject body = JSON.parseObject(response.body().string());
            // Any code other than 200 fails the test, with the whole body as the message.
            assertEquals(body.toJSONString(), 200, body.getIntValue("code"));
            return body.getJSONObject("data");
        }
    }

    @Test
    public void reservationCountsDownChargesAfter15MinutesAndCancelsItselfAt30() throws Exception {
        homeAs("13800000001");
        String tripId = reserve();
        JSONObject trip = server.trip(tripId);
        assertEquals(1, trip.getIntValue("tripStatus"));
        assertEquals("C5", trip.getString("carId"));
        String panel = run("show");
        assertTrue(panel, panel.contains("\"车牌号：京A·F2001\"") && panel.contains("\"已消费：0元\"")
                && panel.contains("取车点：") && panel.contains("北京市西城区西长安街"));

        // After 118 s the display reads 119 s, i.e. 1分59秒.
        String s = elapse(118);   // the timer starts at 1 s
        assertTrue(s, s.contains("\"已预订:1分59秒\""));
        // This brings the total to 900 s. The first 15 minutes cost nothing.
        s = elapse(15 * 60 - 118);
        assertTrue(s, s.contains("\"已预订:15分") && s.contains("\"已消费：0元\""));
        // The 16th minute is the first one billed, at 0.15 per minute.
        s = elapse(60);
        assertTrue(s, s.contains("\"已预订:16分") && s.contains("\"已消费：0.15元\""));

        // at 30 minutes the reservation is cancelled (type 8) and its 15 charged minutes are billed
        elapse(13 * 60);
        // At 118 + 782 + 60 + 780 = 1740 s, i.e. 29 minutes, the reservation is still held.
        assertEquals(1, server.trip(tripId).getIntValue("tripStatus"));
        s = elapse(60);
        trip = server.trip(tripId);
        assertEquals(8, trip.getIntValue("cancelType"));
        assertEquals(3, trip.getIntValue("tripStatus"));
        // At 1800 s, minutes 16 to 30 are charged: 15 × 0.15 = 2.25.
        assertEquals(2.25, trip.getDoubleValue("realPayAmount"), 0.001);
        assertEquals(PayMenoyActivity.class, top().getClass());
        assertTrue(s, s.contains("2.25元"));
    }

    @Test
    public void findTheCarThenCancelWithAReasonWithinTheFreeMinutes() throws Exception {
        homeAs("13800000001");
        String tripId = reserve();
        run("tap iv_look");
        assertEquals(1, server.trip(tripId).getIntValue("lookfor"));

        String reasons = run("tap 取消预约");
        assertTrue(reasons, reasons.contains("取消原因") && reasons.contains("其他原因"));
        // The extra wait lets the home screen reload, so its dump is included in s.
        String s = run("tap 找不到车辆", "tap 确定取消") + run("wait 0.5");
        JSONObject trip = server.trip(tripId);
        assertEquals(4, trip.getIntValue("tripStatus"));
        assertEquals(3, trip.getIntValue("cancelType"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(s, s.contains("toast: 订单已取消") && s.contains("\"全部\""));
        // the car is free again
        assertTrue(s, s.contains("\"京A·F2001\""));
        // A radius of 10 around the default location should now find one free car again.
        assertEquals(1, api("vehicles/nearby?latitude=39.9098&longitude=116.3875&radius=10").getJSONArray("cars").size());
    }

    @Test
    public void reservationRefusals() throws Exception {
        // not logged in: the login screen
        returningUser("1");
        host.launch(LoadingActivity.class);
        String s = run("wait 2.5", "tap tv_ac_main_go");
        assertEquals(LoginActivity.class, top().getClass());
        assertTrue(s, s.contains("toast: 亲，您还没有登录呦"));
        // the server refuses (1007) a rider who is not verified: its message is shown, nothing is held
        login("13800000002");
        run("tap iv_ac_zuchemain_close");
        s = run("tap tv_ac_main_go", "tap iv_circle");
        assertTrue(s, s.contains("toast: 请先完成实名认证"));
        assertTrue(s, !s.contains("预约成功"));
        // An empty trip id shows that no reservation was stored after the refusal.
        assertEquals("", SharedPrefs.getUser(context()).getTripId());
    }

    @Test
    public void backFromThePhotosBringsTheReservationBackStillCounting() throws Exception {
        homeAs("13800000001");
        reserve();
        run("tap tv_item_yuyue_saoma");
        assertEquals(UploadImgActivity.class, top().getClass());
        String before = countdown(run("back"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(before, before.startsWith("已预订"));
        assertNotEquals(before, countdown(run("wait 3")));
    }

    private static String countdown(String screen) {
        // Extracts the quoted text of the countdown view from a screen dump. If it is missing, the
        // assertion fails with the whole dump as the message.
        Matcher m = Pattern.compile("tv_item_vp_time AppCompatTextView \"([^\"]*)\"").matcher(screen);
        assertTrue(screen, m.find());
        return m.group(1);
    }

    /** A rider who logged in and then, minutes ago, reserved from another run of the app. */
    private String reservedBeforeStart(int minutesAgo) throws Exception {
        returningUser("1");
        login("13800000001");
        // The clock is set back, the reservation made, then the clock restored, so by server time
        // the trip is minutesAgo old.
        server.advanceClock(-minutesAgo * 60000L);
        String id = api("vehicles/reserved?carId=C2").getJSONObject("trip").getString("id");
        server.advanceClock(minutesAgo * 60000L);
        return id;
    }

    @Test
    public void restartWithAReservationShowsItsPanelStillCounting() throws Exception {
        reservedBeforeStart(10);
        host.launch(LoadingActivity.class);
        // The second wait lets the home fetch and show the existing reservation after the loading
        // screen.
        String s = run("wait 2.5", "wait 2");
        assertTrue(s, s.contains("\"车牌号：京A·E1002\"") && s.contains("\"已预订:10分") && s.contains("取车点："));
    }

    @Test
    public void restartInATripShowsTheTripPanel() throws Exception {
        String tripId = reservedBeforeStart(0);
        // The server's own unlock code moves the reserved trip into driving before the app starts.
        api("vehicles/unlock?tripId=" + tripId + "&code=" + server.trip(tripId).getString("unlockCode"));
        host.launch(LoadingActivity.class);
        String s = run("wait 2.5");
        assertTrue(s, s.contains("tv_ac_main_go AppCompatTextView \"行驶中\"") && s.contains("\"车牌号：京A·E1002\"")
                && s.contains("还车点："));
    }

    @Test
    public void restartWithAnUnpaidReservationOpensItsPayment() throws Exception {
        String tripId = reservedBeforeStart(0);
        elapse(20 * 60);
        // Cancelled at 20 minutes, 5 minutes are billed: 5 × 0.15 = 0.75, the amount checked on
        // the payment screen.
        api("vehicles/cancel?tripId=" + tripId + "&cancelType=1");
        host.launch(LoadingActivity.class);
        String s = run("wait 2.5");
        assertEquals(PayMenoyActivity.class, top().getClass());
        assertTrue(s, s.contains("0.75元"));
    }
}
