/*
 * Exercises the owner's car-sharing flow from the owner home. The tests check the sharing form's
 * validation order, the server's refusals, and whether riders can see the shared car. Visibility
 * is read through a query from a separate rider device, not through the owner's app. endIn sets
 * the end of the sharing window to an offset from now and returns that end time, which the first
 * test compares with the server's rentOutEndTime. Each test opens a different seeded owner by
 * phone number.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuSetActivity;

/** Sharing the car: the sharing settings, their rules, stopping. */
public class ShareCarTest extends OwnerAppTest {

    @Test
    public void sharesCarForAWindowWithSubsidyThenStops() throws Exception {
        openOwnerHome("13800000003");
        run("tap 共享");
        assertEquals(CheZhuSetActivity.class, top().getClass());
        assertEquals("北京市东城区金宝街88号停车场", text(R.id.tv_back_address));   // the car's return address so far
        // The end is set before choosing the subsidy, and its return value is kept to compare with
        // what the server stored.
        long end = endIn(2 * HOUR);
        // 全程补贴 takes one amount: the 10 typed here comes back as parkingSubsidy 10.0.
        run("tap 全程补贴", "type et_ac_chezhuset_allbutie 10", "tap 确认出租");
        assertEquals(CheZhuMainActivity.class, top().getClass());
        assertEquals("结束共享", text(R.id.tv_ac_chezhumain_shouche));
        assertEquals("待使用", text(R.id.tv_ac_chezhumain_status));
        // riders now find the car, with its return address, end of sharing and subsidy
        JSONObject car = nearby("京B·O3001");
        assertEquals("北京市东城区金宝街88号停车场", car.getString("backAddress"));
        // Compared exactly, so the app must send the same millisecond value the end picker
        // produced.
        assertEquals(end, car.getLongValue("rentOutEndTime"));
        assertEquals(10.0, car.getDoubleValue("parkingSubsidy"), 0);

        run("tap 结束共享");
        assertEquals("共享", text(R.id.tv_ac_chezhumain_shouche));
        // After stopping, the plate is no longer among nearby cars, which nearby reports as null.
        assertNull(nearby("京B·O3001"));
    }

    @Test
    public void sharingWindowEndsAfterItStartsAndLastsAtMostTwelveHours() throws Exception {
        openOwnerHome("13800000003");
        run("tap 共享");
        // The checks fire in a fixed order: subsidy method, end after start, window length, then
        // the hourly amount. Each step clears only the earlier error so the next one shows.
        assertTrue(run("tap 确认出租").contains("toast: 请选择补贴方式"));
        run("tap 不补贴");
        // the end pickers still show the start
        assertTrue(run("tap 确认出租").contains("toast: 收车时间不能小于租车时间"));
        // 13 hours breaks the 12-hour cap, while the 11 hours below passes it, so the next tap
        // reaches the hourly amount check.
        endIn(13 * HOUR);
        assertTrue(run("tap 确认出租").contains("toast: 租车时间不能超过12小时"));
        endIn(11 * HOUR);
        run("tap 按小时补贴");
        assertTrue(run("tap 确认出租").contains("toast: 按小时补贴金额不能为空"));
        assertEquals(CheZhuSetActivity.class, top().getClass());
        // None of the refused confirms shared the car.
        assertNull(nearby("京B·O3001"));
    }

    @Test
    public void sharingNeedsTheDoorsLockedByTheApp() throws Exception {
        openOwnerHome("13800000003");
        run("tap 开门");
        // Doors opened from the app leave the car unlocked, so sharing is refused and the settings
        // screen never opens.
        assertTrue(run("tap 共享").contains("toast: 请您用app锁车后再共享"));
        assertEquals(CheZhuMainActivity.class, top().getClass());
    }

    @Test
    public void serverRefusesSharingWithoutHardwareDeposit() throws Exception {
        openOwnerHome("13800000004");
        // This owner first gets a prompt that 以后再说 dismisses. The form then passes every client
        // check, so the toast is the server's deposit refusal.
        run("tap 以后再说", "tap 共享", "tap 不补贴");
        endIn(2 * HOUR);
        assertTrue(run("tap 确认出租").contains("toast: 请先缴纳设备押金"));
        assertEquals(CheZhuSetActivity.class, top().getClass());
    }

    @Test
    public void stoppingWhileARiderHasReservedTheCarShowsServersMessage() throws Exception {
        // A rider on another device reserves C103 first, so the owner's stop request meets a car
        // in use.
        new OtherPhone(server, "13800000001").reserve("C103");
        openOwnerHome("13800000005");
        assertTrue(run("tap 结束共享").contains("toast: 车辆正在被预约或使用中，无法修改共享状态"));
        // The label is unchanged, so the app keeps its sharing state when the server refuses.
        assertEquals("结束共享", text(R.id.tv_ac_chezhumain_shouche));
    }

    /** The car with this plate among those riders find near it, or null. */
    private JSONObject nearby(String plate) throws Exception {
        // Runs as a separate rider device at fixed coordinates, apart from the owner's session in
        // the app.
        JSONArray cars = new OtherPhone(server, "13800000001").get("/rest/api/vehicles/nearby?latitude=39.915&longitude=116.42")
                .getJSONObject("data").getJSONArray("cars");
        // Linear scan by plate; the first match is returned.
        for (int i = 0; i < cars.size(); i++) {
            if (plate.equals(cars.getJSONObject(i).getString("plateNumber"))) {
                return cars.getJSONObject(i);
            }
        }
        return null;
    }
}
