/*
 * Walks the rider through a trip on car C5 using TripSteps: the photo upload that unlocks, the
 * track built from location fixes, door locking, and returning the car with its bill. Position
 * changes through standAt, and the test waits long enough for the next fix to be recorded. Trip
 * progress is read back from the server's tripStatus, which these tests expect as 1 after
 * reserving, 2 once unlocked and 3 after returning.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.zuche.PayMenoyActivity;
import trip.lebian.com.frogtrip.activity.zuche.UploadImgActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.application.MyApplication;

/** Starting a trip (photos, unlock, track), the doors during it, and returning the car. */
public class TripTest extends TripSteps {

    @Test
    public void photosAndUnlockStartTheTripWhoseTrackGivesDistanceAndCost() throws Exception {
        reserve(RIDER);
        run("tap tv_item_yuyue_saoma");
        assertEquals(UploadImgActivity.class, top().getClass());
        // With no photos taken yet, the upload is refused.
        assertTrue(run("tap tv_ac_uploadimg_up").contains("toast: 照片缺失"));
        photos();
        String home = run("tap tv_ac_uploadimg_up");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(home, home.contains("toast: 解锁成功"));
        assertTrue(home.contains("tv_ac_main_go AppCompatTextView \"行驶中\""));
        assertTrue(home.contains("tv_ac_main_carnumber AppCompatTextView \"车牌号：京A·F2001\""));
        JSONObject trip = lastTrip(RIDER);
        // Status 2 shows the unlock started the trip, and the four before-photos are stored on it.
        assertEquals(2, trip.getIntValue("tripStatus"));
        for (String side : new String[]{"One", "Two", "Three", "Four"}) {
            assertTrue(side, trip.containsKey("before" + side));
        }

        // the phone moves about 1 km north: the service's next fix goes into gps.db
        standAt(CAR.latitude + 0.009, CAR.longitude);
        // 11 seconds leaves room for at least one fix; two nodes are the start point plus the new
        // one.
        String panel = run("wait 11");
        MyApplication app = MyApplication.getInstance();
        assertEquals(2, app.getGpsNodes().size());
        // About 1 km, within 0.02, matching the move.
        assertEquals(1.0f, app.getDistance(), 0.02f);
        // Cost is at least 1.5 per km of distance, with a small tolerance for float rounding.
        assertTrue(app.getCost() >= app.getDistance() * 1.5f - 0.01f);
        // The panel shows the same float values the app holds, turned into text by string
        // concatenation.
        assertTrue(panel, panel.contains("tv_ac_main_licheng AppCompatTextView \"" + app.getDistance() + "km\""));
        assertTrue(panel.contains("tv_ac_main_xiaofei AppCompatTextView \"" + app.getCost() + "元\""));
    }

    @Test
    public void fourPhotosOfTheFrontAloneAreRefused() throws Exception {
        reserve(RIDER);
        run("tap tv_item_yuyue_saoma");
        // Four shots of the same side still leave three sides missing.
        for (int i = 0; i < 4; i++) {
            run("tap iv_ac_uploadimg_qian");
        }
        String after = run("tap tv_ac_uploadimg_up");
        assertTrue(after, after.contains("toast: 照片缺失"));
        assertEquals(UploadImgActivity.class, top().getClass());
        // Status stays 1: the trip never started.
        assertEquals(1, lastTrip(RIDER).getIntValue("tripStatus"));
    }

    @Test
    public void wrongUnlockCodeIsRefused() throws Exception {
        reserve(RIDER);
        // Opens the upload screen with an unlock extra that does not match the car, so the server
        // refuses.
        run("start UploadImgActivity unlock=wrong");
        photos();
        String after = run("tap tv_ac_uploadimg_up");
        assertTrue(after, after.contains("toast: 密码错误"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        // The app returns to the home, but the trip stays reserved.
        assertEquals(1, lastTrip(RIDER).getIntValue("tripStatus"));
    }

    @Test
    public void doorsLockAndOpenAgainDuringTheTrip() throws Exception {
        assertTrue(startTrip(RIDER).contains("tv_ac_zuchemain_ex AppCompatTextView \"停车锁门\""));
        String locked = run("tap tv_ac_zuchemain_ex");
        assertTrue(locked, locked.contains("toast: 锁车成功"));
        // The same button alternates between locking and opening.
        assertTrue(locked.contains("tv_ac_zuchemain_ex AppCompatTextView \"开门用车\""));
        // opening takes the password that locking gave
        String opened = run("tap tv_ac_zuchemain_ex");
        assertTrue(opened, opened.contains("toast: 开锁成功"));
        assertTrue(opened.contains("tv_ac_zuchemain_ex AppCompatTextView \"停车锁门\""));
    }

    @Test
    public void returningTheCarTakesPhotosAgainAndShowsTheBill() throws Exception {
        startTrip(RIDER);
        server.advanceClock(10 * 60000);
        // at the return point: no penalty, straight to the photos
        assertFalse(run("tap tv_ac_zuchemai_end").contains("tv_tishi"));
        assertEquals(UploadImgActivity.class, top().getClass());
        photos();
        String bill = run("tap tv_ac_uploadimg_up");
        assertEquals(PayMenoyActivity.class, top().getClass());
        // 10 min and a moment: 11 min x 0.5; 4.4 km x 1.5; insurance 10; the rider's 5元 coupon
        assertTrue(bill, bill.contains("tv_ac_pay_shichang_money AppCompatTextView \"5.5元\""));
        assertTrue(bill.contains("tv_ac_pay_licheng AppCompatTextView \"里程（4.40公里）\""));
        assertTrue(bill.contains("tv_ac_pay_licheng_money AppCompatTextView \"6.6元\""));
        assertTrue(bill.contains("tv_ac_pay_baoxian_money AppCompatTextView \"10元\""));
        assertTrue(bill.contains("tv_ac_pay_youhui_money AppCompatTextView \"5.00元\""));
        // 5.5 + 6.6 + 10 - 5 = 17.1.
        assertTrue(bill.contains("tv_ac_pay_numberdd AppCompatTextView \"17.1元\""));
        JSONObject trip = lastTrip(RIDER);
        // Status 3 with the same 17.1 stored; afterFour shows the return photos were saved.
        assertEquals(3, trip.getIntValue("tripStatus"));
        assertEquals(17.1, trip.getDoubleValue("realPayAmount"), 0.001);
        assertTrue(trip.containsKey("afterFour"));
    }

    @Test
    public void carLeftAwayFromTheReturnPointShowsThePenaltyFirst() throws Exception {
        startTrip(RIDER);
        // Moving 0.009 degrees north and waiting 6 seconds records a fix away from the return
        // point.
        standAt(CAR.latitude + 0.009, CAR.longitude);
        run("wait 6");
        String dialog = run("tap tv_ac_zuchemai_end");
        assertTrue(dialog, dialog.contains("tv_tishi AppCompatTextView \"您没有还到指定位置，罚款200元\""));
        // Cancelling the penalty keeps the trip running at 2; confirming it then ends the trip at
        // 3 before the return photos.
        run("tap tv_dialog_phone_cancle");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertEquals(2, lastTrip(RIDER).getIntValue("tripStatus"));
        run("tap tv_ac_zuchemai_end", "tap tv_dialog_phone_sure");
        assertEquals(UploadImgActivity.class, top().getClass());
        assertEquals(3, lastTrip(RIDER).getIntValue("tripStatus"));
    }

    @Test
    public void tripEndedElsewhereCannotBeEndedAgain() throws Exception {
        startTrip(RIDER);
        // Ends the trip from the other device, so the app still believes it is running.
        api("/rest/api/vehicles/stopTrip?tripId=" + lastTrip(RIDER).getString("id"));
        String after = run("tap tv_ac_zuchemai_end");
        // The server's refusal is shown, and the home stays on top.
        assertTrue(after, after.contains("toast: 当前没有进行中的行程，无法还车"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
    }
}
