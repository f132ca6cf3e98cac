package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.GuangGaoActivity;
import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CarMsgActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.chezhu.ChezhuRenzhengActivity;
import trip.lebian.com.frogtrip.activity.zuche.BNaviGuideActivity;

/** The owner's home: the car card, banner, update check, prompts; the car's place; the doors. */
public class OwnerHomeTest extends OwnerAppTest {

    @Test
    public void homeShowsCarCardMessagesAndActivityBanner() throws Exception {
        openOwnerHome("13800000003");
        assertEquals("当前电量：90%", text(R.id.tv_ac_chezhumain_dianliang));
        assertEquals("开门", text(R.id.tv_ac_chezhumain_open_close));   // the doors are locked
        assertEquals("共享", text(R.id.tv_ac_chezhumain_shouche));      // approved, not shared now
        assertEquals("已认证", text(R.id.tv_header_status));
        // his earnings notice and the two notices to all owners
        assertEquals(3, rows(R.id.swipe_target));
        // the day's activity banner opens the activity page the server redirects to
        assertTrue(top().findViewById(R.id.rl_ac_zuchemain_guanggao).isShown());
        run("item banner 0");
        assertEquals(GuangGaoActivity.class, top().getClass());
        assertEquals(server.url() + "/static/activity/owner.html", top().getIntent().getStringExtra("url"));
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        server.releaseVersion("1.4.0", false);
        openOwnerHome("13800000003");
        String screen = run("show");
        assertTrue(screen, screen.contains("发现新版本") && screen.contains("修复已知问题"));
        screen = run("tap 立即更新");
        assertTrue(screen, screen.contains("toast: 正在下载新版本"));
        // the package downloads in the background, then the system is asked to install it
        for (int i = 0; i < 200 && !screen.contains("system: android.intent.action.VIEW"); i++) {
            Thread.sleep(20);
            screen = run("show");
        }
        assertTrue(screen, screen.contains("system: android.intent.action.VIEW content://trip.lebian.com.frogtrip.fileprovider/download/frogTrip.apk"));
    }

    @Test
    public void newVersionIsOfferedOnceAndCanBePutOff() throws Exception {
        server.releaseVersion("1.4.0", false);
        openOwnerHome("13800000003");   // the first start of the day
        String screen = run("tap 以后再说");
        assertFalse(screen, screen.contains("发现新版本"));
        assertFalse(screen, screen.contains("system:"));
    }

    @Test
    public void loggedOutOrNotYetOwnerIsSentToLoginOrVerification() throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        String screen = run("tap tv_ac_chuzhumain_dingwei");
        assertTrue(screen, screen.contains("亲，您还没有登录"));
        assertEquals(LoginActivity.class, top().getClass());
        run("back");
        // a rider logs in on the owner side: not an owner yet
        login("13800000001");
        screen = run("tap tv_ac_chezhumain_shouche");
        assertTrue(screen, screen.contains("亲，您还不是车主用户，快去认证吧"));
        assertEquals("未认证", text(R.id.tv_header_status));
        run("tap iv_ac_zuchemain_close", "tap iv_ac_chezhumain_icon", "wait 1", "tap tv_header_status");   // past the day's banner, into the drawer
        assertEquals(ChezhuRenzhengActivity.class, top().getClass());
    }

    @Test
    public void carPlaceOnMapAndNavigationToIt() throws Exception {
        openOwnerHome("13800000003");
        run("tap tv_ac_chuzhumain_dingwei");
        assertEquals(CarMsgActivity.class, top().getClass());
        assertEquals("北京市东城区金宝街", text(R.id.tv_ac_carmsg_address));
        assertEquals("可行驶里程：420.0公里", text(R.id.tv_ac_carmsg_licheng));
        assertEquals("当前电量：90%", text(R.id.tv_ac_carmsg_dianliang));
        String screen = run("tap ll_daohang");
        assertEquals(BNaviGuideActivity.class, top().getClass());
        assertTrue(screen, screen.contains("骑行导航"));
    }

    @Test
    public void doorsOpenAndLockRemotely() throws Exception {
        openOwnerHome("13800000003");
        run("tap 开门");
        assertEquals("锁门", text(R.id.tv_ac_chezhumain_open_close));
        assertEquals(1, ownCar("13800000003").getIntValue("doorStatus"));
        run("tap 锁门");
        assertEquals("开门", text(R.id.tv_ac_chezhumain_open_close));
        assertEquals(0, ownCar("13800000003").getIntValue("doorStatus"));
    }

    @Test
    public void doorsCannotBeWorkedWhileTheCarIsShared() throws Exception {
        openOwnerHome("13800000005");   // his car is shared now
        assertEquals("结束共享", text(R.id.tv_ac_chezhumain_shouche));
        assertFalse(top().findViewById(R.id.tv_ac_chezhumain_open_close).isEnabled());
        run("tap 开门");
        assertEquals("开门", text(R.id.tv_ac_chezhumain_open_close));
        assertEquals(0, ownCar("13800000005").getIntValue("doorStatus"));
    }

    /** The owner's car as the server has it, asked from his other phone. */
    private com.alibaba.fastjson.JSONObject ownCar(String phone) throws Exception {
        return new OtherPhone(server, phone).get("/rest/api/carowner/getCarInfo").getJSONObject("data").getJSONObject("carInfo");
    }
}
