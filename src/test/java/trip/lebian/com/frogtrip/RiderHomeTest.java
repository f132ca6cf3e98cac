/*
 * Exercises the rider home: markers on the Baidu map, the car pager, the vehicle-type filter, the
 * drawer entries and the drawer header. Small helpers read the live screen. map() takes the
 * BaiduMap from the MapView. markers() keeps only the Marker overlays, and card() returns the page
 * the pager currently shows. Some tests move the device through the frogtrip.location system
 * property, which the @After method clears. The tests compare marker counts, card texts and
 * top-activity classes as they tap through the screens.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.SettingActivity;
import trip.lebian.com.frogtrip.activity.YaoYueActivity;
import trip.lebian.com.frogtrip.activity.zuche.BNaviGuideActivity;
import trip.lebian.com.frogtrip.activity.zuche.MyPocketActivity;
import trip.lebian.com.frogtrip.activity.zuche.RenZhengActivity;
import trip.lebian.com.frogtrip.activity.zuche.XingChengActivity;
import trip.lebian.com.frogtrip.activity.zuche.YouHuiQuanActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZhiNanActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.host.AppHost;

/** The rider home: cars near the user on the map and in the car pager, the filter, the drawer and its header. */
public class RiderHomeTest extends AppTest {

    @After
    public void defaultLocation() {
        // Tests set this property to move or break the device fix. Clearing it keeps later tests
        // at the default location.
        System.clearProperty("frogtrip.location");
    }

    private BaiduMap map() {
        return ((MapView) top().findViewById(R.id.map_view)).getMap();
    }

    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        // The map can hold overlays other than markers, so only Markers are counted.
        for (Overlay o : map().getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    /** The page the car pager shows. */
    private View card() {
        ViewPager pager = (ViewPager) top().findViewById(R.id.vp_ac_zuchemain);
        // The current item's page view is looked up through the host, not by child index.
        return AppHost.pageAt(pager, pager.getCurrentItem());
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void carsNearTheUserShowAsMarkersAndCardsNearestFirst() throws Exception {
        System.setProperty("frogtrip.location", "40.0080,116.3330"); // 海淀, beside the car in 清华东路
        returningUser("1");
        login("13800000001");
        host.launch(LoadingActivity.class);
        run("wait 2.5", "tap iv_ac_zuchemain_close");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        // the 9 cars within 40 km, each a marker; the pager starts with the nearest
        assertEquals(9, markers().size());
        assertEquals(9, ((ViewPager) top().findViewById(R.id.vp_ac_zuchemain)).getAdapter().getCount());
        assertEquals("京A·E1005", text(card(), R.id.tv_item_vp_carnumber));
        assertEquals("北汽EC180 经济型", text(card(), R.id.tv_item_vp_pinpai));
        assertEquals("110.0公里", text(card(), R.id.tv_item_vp_licheng));
        assertEquals("4座", text(card(), R.id.tv_item_vp_seat));
        // The nearest car is shown in plain metres, possibly with leading spaces, e.g. "  350m".
        assertTrue(text(card(), R.id.tv_item_vp_daohang), text(card(), R.id.tv_item_vp_daohang).matches("\\s*\\d+m"));

        // tapping the farthest car's marker (崇文门, 13 km) turns the pager to its card
        map().performMarkerClick(markers().get(8));
        run("show");
        assertEquals(8, ((ViewPager) top().findViewById(R.id.vp_ac_zuchemain)).getCurrentItem());
        assertEquals("京A·E1003", text(card(), R.id.tv_item_vp_carnumber));
        // Distances over a kilometre show one decimal with two leading spaces.
        assertEquals("  13.1km", text(card(), R.id.tv_item_vp_daohang));

        // its rates
        card().findViewById(R.id.rl_item_vp_baoxian).performClick();
        String rates = run("show");
        assertTrue(rates, rates.contains("\"江淮iEV6E(经济型)\"") && rates.contains("\"时长费：0.2元/分钟\"")
                && rates.contains("\"里程费：0.8元/公里\"") && rates.contains("\"保险费：0元/次\""));
        // Once the rates dialog is dismissed, the dump must no longer contain the time-rate line.
        assertTrue(run("tap 我知道了").indexOf("时长费") < 0);
    }

    @Test
    public void carCardNavigationGuidesFromTheUserToTheCar() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        // With no location property the device sits at 39.91510,116.40400, the start point
        // expected in the guide.
        LatLng car = markers().get(0).getPosition();   // the first card's car
        card().findViewById(R.id.tv_item_vp_daohang).performClick();
        String guide = run("show");
        assertEquals(BNaviGuideActivity.class, top().getClass());
        // Locale.US keeps a dot as the decimal separator. Five decimals match the guide's text.
        assertTrue(guide, guide.contains(String.format(Locale.US, "骑行导航 起点 39.91510,116.40400 终点 %.5f,%.5f 剩余 ",
                car.latitude, car.longitude)));
    }

    @Test
    public void filterNarrowsTheCarsToEconomyOrComfort() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        assertEquals(9, markers().size());
        // The pager is turned to page 5 first, so the later check on item 0 shows the filter
        // resets it.
        run("item vp_ac_zuchemain 5", "tap tv_main_totle", "tap 舒适型");
        // 4 comfort plus 5 economy cars make up all 9.
        assertEquals(4, markers().size());
        ViewPager pager = (ViewPager) top().findViewById(R.id.vp_ac_zuchemain);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("舒适型", text(top().getWindow().getDecorView(), R.id.tv_main_totle));
        assertTrue(text(card(), R.id.tv_item_vp_pinpai).endsWith("舒适型"));
        run("tap tv_main_totle", "tap 经济型");
        assertEquals(5, markers().size());
        assertTrue(text(card(), R.id.tv_item_vp_pinpai).endsWith("经济型"));
        // This filter entry restores all cars.
        run("tap tv_main_totle", "tap tv_ac_main_ll_totle");
        assertEquals(9, markers().size());
        assertEquals(9, ((ViewPager) top().findViewById(R.id.vp_ac_zuchemain)).getAdapter().getCount());
    }

    @Test
    public void filterWorksWhenTheLocationFails() throws Exception {
        System.setProperty("frogtrip.location", "39.9,0");   // the fix fails
        returningUser("1");
        host.launch(LoadingActivity.class);
        String s = run("wait 2.5");
        assertTrue(s, s.contains("toast: 定位失败"));
        // tv_ac_main_ll_five picks economy, and the label must change even without a location.
        run("tap tv_main_totle", "tap tv_ac_main_ll_five");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertEquals("经济型", text(top().getWindow().getDecorView(), R.id.tv_main_totle));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login("13800000001");
        run("tap iv_ac_zuchemain_close", "tap rv_center", "wait 0.5");
        // Each pair is a drawer label and the activity it should open. The label doubles as the
        // assertion message.
        Object[][] entries = {{"我的行程", XingChengActivity.class}, {"我的钱包", MyPocketActivity.class},
                {"优惠券", YouHuiQuanActivity.class}, {"邀请好友", YaoYueActivity.class},
                {"用户指南", ZhiNanActivity.class}, {"设置", SettingActivity.class}};
        for (Object[] entry : entries) {
            run("tap " + entry[0]);
            assertEquals((String) entry[0], entry[1], top().getClass());
            run("back");
            assertEquals(ZuCheMainActivity2.class, top().getClass());
        }
        String call = run("tap 客服电话", "tap tv_dialog_phone_sure");
        // The host records the dial intent in the dump, and any tel: number passes.
        assertTrue(call, call.contains("system: android.intent.action.CALL tel:"));
        // the back key closes the drawer, the home stays
        run("back");
        assertFalse(((DrawerLayout) top().findViewById(R.id.activity_main)).isDrawerOpen(Gravity.LEFT));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
    }

    @Test
    public void headerFollowsLoginAndVerificationState() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5", "tap rv_center", "wait 0.5");
        // not logged in: the header offers the login, which hands the login back to the home
        run("tap 点击登录");
        assertEquals(LoginActivity.class, top().getClass());
        login("13800000001");
        run("tap iv_ac_zuchemain_close");
        String header = run("tap rv_center", "wait 0.5");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(header, header.contains("tv_header_name AppCompatTextView \"小明\""));
        // a rider who is not verified is sent to verification
        login("13800000002");
        header = run("show");
        assertTrue(header, header.contains("tv_header_status AppCompatTextView \"未认证\""));
        run("tap 未认证");
        assertEquals(RenZhengActivity.class, top().getClass());
    }
}
