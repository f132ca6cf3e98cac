/*
 * Opens screens directly by intent and inspects their views, the intents they send to the system
 * and the backend's records. The mall test drives the page's WebViewClient through link, which
 * hands it a request the way the WebView would. It then reads the URL and headers the page last
 * loaded from Robolectric's WebView shadow. Location is refused through host and later granted on
 * the application shadow. The last helpers read a view's text and format a date relative to now.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMsgActivity;
import trip.lebian.com.frogtrip.activity.zuche.PutCashActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMsgActivity;

/** Screens nothing in the app starts (opened as the system would), and the rider's messages. */
public class OtherScreensTest extends AppTest {

    @Test
    public void mallPageSendsPayLinksToThePayAppsPhoneLinksToTheDialerAndWeChatH5PayBackToTheMall() throws Exception {
        run("start ShopActivity shopUrl=https://mall.example/shop");
        WebView web = (WebView) top().findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        // The shopUrl extra is loaded as it is given.
        assertEquals("https://mall.example/shop", page.getLastLoadedUrl());

        assertTrue(link(web, "alipays://platformapi/startapp?appId=20000067&orderId=7"));
        assertTrue(link(web, "weixin://wap/pay?prepayid=wx7&noncestr=n1"));
        assertTrue(link(web, "tel:4001234567"));
        // Each handled link is sent to the system as a VIEW intent with the link as its data,
        // which the screen text lists as system lines.
        String shown = run("show");
        assertTrue(shown, shown.contains("system: android.intent.action.VIEW alipays://platformapi/startapp?appId=20000067&orderId=7"));
        assertTrue(shown, shown.contains("system: android.intent.action.VIEW weixin://wap/pay?prepayid=wx7&noncestr=n1"));
        assertTrue(shown, shown.contains("system: android.intent.action.VIEW tel:4001234567"));
        assertEquals("https://mall.example/shop", page.getLastLoadedUrl());   // none of them loads in the page

        // WeChat H5 pay: the mall as Referer, and back to the mall's pay callback for the same order
        assertTrue(link(web, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx7&package=1&redirect_url=https://mall.example/order?orderId=7"));
        // The redirect_url is replaced by shopUrl plus /payCallBack, carrying the order id from
        // the original redirect (here orderId=7), and the page loads the rewritten URL itself.
        assertEquals("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx7&package=1&redirect_url="
                + "https://mall.example/shop/payCallBack?orderId=7", page.getLastLoadedUrl());
        // The Referer is the shop URL's scheme and host, without its /shop path.
        assertEquals("https://mall.example", page.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(link(web, "https://mall.example/goods/3"));
        // An ordinary https link is also taken over, and the page loads it unchanged.
        assertEquals("https://mall.example/goods/3", page.getLastLoadedUrl());

        run("tap 关闭");
        assertEquals(null, top());
    }

    /** The link as the WebView hands it to the page's client; true when the app keeps the page from loading it. */
    private static boolean link(WebView web, final String url) {
        // Only getUrl carries data; the other fields describe a fixed main-frame GET made with a
        // user gesture and no headers.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void ownerSeesTheLatestMaintenanceRecord() throws Exception {
        login("13800000003");
        run("start BaoYangActivity");
        // day(-12) is the date 12 days before now, in the same yyyy-MM-dd form the screen shows.
        assertEquals("最后一次保养时间：" + day(-12), text(R.id.tv_ac_baoyang_time));
        assertEquals("不正常", text(R.id.tv_ac_baoyang_houzuo));    // tirePressureThree 0
        assertEquals("不正常", text(R.id.tv_ac_baoyang_luntai));    // treadPatterns 0
        assertEquals("正常", text(R.id.tv_ac_baoyang_qianzuo));
        assertEquals("正常", text(R.id.tv_ac_baoyang_fangdongye));
    }

    @Test
    public void ownerAddressMapMarksTheDevicePositionOrSendsToLocationSettingsWhenRefused() throws Exception {
        host.deny(Manifest.permission.ACCESS_COARSE_LOCATION);
        String shown = run("start OwerAddressActivity");
        assertTrue(shown, shown.contains("请在定位服务设置中打开GPS精确定位"));
        // With location refused, no marker is placed on the map.
        assertTrue(((MapView) top().findViewById(R.id.mapview)).getMap().getOverlays().isEmpty());
        shown = run("tap 去设置");
        assertTrue(shown, shown.contains("system: android.settings.LOCATION_SOURCE_SETTINGS"));

        // allowed in the settings, the map opens on the device's position, a marker to drag
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screen is opened again so that it checks the now-granted permission on start.
        run("back", "start OwerAddressActivity");
        List<Overlay> overlays = ((MapView) top().findViewById(R.id.mapview)).getMap().getOverlays();
        assertEquals(1, overlays.size());
        Marker marker = (Marker) overlays.get(0);
        // The marker sits at the device's position as the test environment reports it, to within
        // 1e-6 degrees.
        assertEquals(39.9151, marker.getPosition().latitude, 1e-6);
        assertEquals(116.4040, marker.getPosition().longitude, 1e-6);
    }

    @Test
    public void ownerStatementTabsSplitEarningsFromWithdrawals() throws Exception {
        login("13800000003");
        String shown = run("start CheZhuMsgActivity", "wait 1");
        assertEquals(CheZhuMsgActivity.class, top().getClass());
        assertTrue(shown, shown.contains("收益明细") && shown.contains("提现明细") && shown.contains("车主收益") && shown.contains("+43.68"));
        // The selected tab's text is white; the other tab's text is #4d4d4d, as the check after
        // the page change shows.
        assertEquals(Color.WHITE, ((TextView) top().findViewById(R.id.tv_ac_balance_xiaofei)).getCurrentTextColor());

        shown = run("item vp_ac_msg 1");
        assertTrue(shown, shown.contains("暂无数据"));   // no withdrawal yet
        assertEquals(Color.WHITE, ((TextView) top().findViewById(R.id.tv_ac_balance_chongzhi)).getCurrentTextColor());
        assertEquals(Color.parseColor("#4d4d4d"), ((TextView) top().findViewById(R.id.tv_ac_balance_xiaofei)).getCurrentTextColor());
    }

    @Test
    public void depositScreenOrdersTheMissingDepositByEitherChannelAndStaysUnpaid() throws Exception {
        String rider = "13800000008";
        login(rider);
        run("start PutCashActivity");
        // runUntil waits for any toast after the tap; the payment on the first channel fails and
        // the screen stays open.
        String shown = runUntil("tap 支付押金", "toast:");
        assertTrue(shown, shown.contains("toast: 支付失败"));
        assertEquals(PutCashActivity.class, top().getClass());
        run("tap 微信支付", "tap 支付押金");
        List<JSONObject> orders = server.payments(rider);
        // Each tap creates its own deposit order, so the two channels give two orders, each for
        // 500.0 and incomplete, while the user's deposit stays 0.
        assertEquals(2, orders.size());
        for (JSONObject order : orders) {
            assertEquals("deposit", order.getString("kind"));
            assertEquals(500.0, order.getDoubleValue("realPayAmount"), 0.001);
            assertEquals(0, order.getIntValue("isComplete"));
        }
        assertEquals(0.0, server.user(rider).getDoubleValue("deposit"), 0.001);

        // Switches to a rider whose deposit is already paid, and the screen refuses to order
        // another one.
        login("13800000001");   // deposit already paid
        shown = run("start PutCashActivity", "tap 支付押金");
        assertTrue(shown, shown.contains("toast: 押金已缴纳"));
    }

    @Test
    public void riderMessagesOpenFromTheHomeMessageIcon() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login("13800000001");
        String shown = run("tap iv_ac_zuchemain_msg", "wait 1");
        assertEquals(ZuCheMsgActivity.class, top().getClass());
        RecyclerView list = (RecyclerView) top().findViewById(R.id.swipe_target);
        // Two items, the rider's notice and activity, with no entry that mentions owners.
        assertEquals(2, list.getAdapter().getItemCount());   // the rider's notices and activities, not the owners'
        assertTrue(shown, shown.contains("系统将于本周日凌晨2点至4点维护。"));
        assertTrue(shown, shown.contains("春季出行季：周末用车享八折，兑换码 ZHE8。"));
        assertFalse(shown, shown.contains("车主"));
        ((SwipeToLoadLayout) top().findViewById(R.id.refresh_layout)).setLoadingMore(true);
        assertTrue(run("wait 0.5").contains("toast: 没有更多了..."));
    }

    @Test
    public void emptyShellsOpen() throws Exception {
        assertTrue(run("start QqActivity").contains("QQ客服"));
        assertTrue(run("start WechatActivity").contains("微信公众号"));
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        // offset is multiplied as a long, because offsets beyond about 24 days would overflow an
        // int of milliseconds.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
