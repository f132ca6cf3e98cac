/*
 * Drives the rider's settings and help screens through the run script, starting from a launched
 * rider home. Each screen is checked by the transcript run returns, by the activity on top, and by
 * state outside the UI: saved prefs, EventBus posts and records on the stub server. Every test
 * starts the app first, through riderHome or returningUser plus a launch. shownPage goes past the
 * WebView and fetches the loaded URL itself, so a guide test proves the backend serves the page
 * and not only that a URL was set.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.SettingActivity;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.activity.zuche.OpinionActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** Settings and help: log out, about, rate, feedback, the guides and the hotline. */
public class SettingsTest extends AppTest {

    /**
     * Phone number the tests log in with; the stub server also keys its user records by it, as
     * server.user(RIDER) shows.
     */
    private static final String RIDER = "13800000001";

    /** Listens for the login-change event the homes listen for. */
    public static class LoginEvents {
        /**
         * Filled in post order, so a test can check both how many login changes were posted and
         * which role each one carried.
         */
        final List<String> roles = new ArrayList<>();

        @Subscribe
        public void onLoginChanged(String role) {
            roles.add(role);
        }
    }

    /**
     * Stores a returning user of type "1", launches the loading screen and waits 2.5 seconds so
     * the rider home is up before any tap.
     */
    private void riderHome() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
    }

    /** The page the WebActivity on top shows, as the backend serves it. */
    private String shownPage() throws Exception {
        // Fails early if the tap did not open a WebActivity, since the cast and view lookup below
        // assume one.
        assertEquals(WebActivity.class, top().getClass());
        // The WebView shadow keeps the last requested URL, which is fetched by hand below to see
        // the page's real content.
        String url = Shadows.shadowOf((WebView) top().findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL is the failure message, so a mismatch shows which address was loaded instead.
        assertTrue(url, url.startsWith(BaseURL.BASE_URL + "/static/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection.getInputStream throws on an error status, so checking the code first
        // turns a missing page into a plain assertion failure.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // Decoded as UTF-8 so the Chinese headings the tests search for match.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheHome() throws Exception {
        riderHome();
        login(RIDER);
        run("tap rv_center", "tap 设置");
        // Registered only once the settings screen is open, so posts from login or navigation are
        // not counted. The finally unregisters it even if the tap fails, so it never stays on the
        // default bus for later tests.
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        try {
            run("tap 退出登录");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Exactly one post, carrying the stored type "1", which logout leaves unchanged as the
        // later prefs check shows.
        assertEquals(List.of("1"), events.roles);
        assertEquals("", SharedPrefs.loadUser(context()).getToken());
        assertEquals("", SharedPrefs.loadUser(context()).getRefreshToken());
        assertEquals("1", SharedPrefs.getType(context()));
        // Logout keeps the settings screen on top, and a second tap finds no login and is refused.
        assertEquals(SettingActivity.class, top().getClass());
        assertTrue(run("tap 退出登录").contains("toast: 您还没有登录"));
        // the home was closed; opening the app again shows it logged out
        run("back");
        // Relaunching through the loading screen shows the cleared prefs hold after a fresh start,
        // not only in memory.
        host.launch(LoadingActivity.class);
        String drawer = run("wait 2.5", "tap rv_center");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(drawer, drawer.contains("tv_header_load AppCompatTextView \"点击登录\""));
    }

    @Test
    public void feedbackIsCheckedLimitedTo200CharactersAndStored() throws Exception {
        riderHome();
        run("tap rv_center", "tap 设置", "tap 意见与建议");
        // Order matters: submitting before login is refused first, then an empty field after
        // login, then the length limit.
        assertTrue(run("type et_ac_opinion_go 想法", "tap tv_ac_opinion_go").contains("toast: 您还没有登录"));
        login(RIDER);
        assertTrue(run("type et_ac_opinion_go", "tap tv_ac_opinion_go").contains("toast: 你的宝贵意见还没有填写哦"));
        // 250 characters are typed; the field keeps 200 and toasts the limit, and the stored
        // record holds exactly 200.
        String typed = run("type et_ac_opinion_go " + "好".repeat(250));
        assertTrue(typed, typed.contains("toast: 最多输入200字"));
        String back = run("tap tv_ac_opinion_go");
        assertTrue(back, back.contains("toast: 提交成功"));
        assertEquals(SettingActivity.class, top().getClass());
        // Only the first guestbook record is read, so this submission must be the one stored
        // there.
        assertEquals("好".repeat(200), server.records("guestbook").get(0).getString("guestbookContent"));
        // The record is tied to the logged-in rider by the server's userId, not by phone number.
        assertEquals(server.user(RIDER).getString("userId"), server.records("guestbook").get(0).getString("userId"));
    }

    @Test
    public void aboutShowsTheVersionAndRatingOpensTheStore() throws Exception {
        riderHome();
        String settings = run("tap rv_center", "tap 设置");
        assertTrue(settings, settings.contains("tv_ac_set_shenfen AppCompatTextView \"租车用户\""));
        // The expected text is built from BuildConfig.VERSION_NAME, so it follows the build
        // instead of a fixed version.
        assertTrue(run("tap 关于我们").contains("tv_ac_aboutus_version AppCompatTextView \"V" + BuildConfig.VERSION_NAME + "\""));
        String store = run("back", "tap 给我们评分");
        assertTrue(store, store.contains("system: android.intent.action.VIEW market://details?id=trip.lebian.com.frogtrip"));
    }

    @Test
    public void riderGuideOpensBackendPagesAndTheHotlineCalls() throws Exception {
        riderHome();
        // Each guide entry opens a WebActivity whose page shownPage fetches; back returns to the
        // guide list between entries.
        run("tap rv_center", "tap 用户指南", "tap 用户注册");
        assertTrue(shownPage().contains("用户注册"));
        run("back", "tap 充值说明");
        assertTrue(shownPage().contains("充值协议"));
        run("back", "tap tv_call");
        // The hotline asks first; only the 呼叫 tap issues the CALL intent with the number.
        String call = run("tap 呼叫");
        assertTrue(call, call.contains("system: android.intent.action.CALL tel:400-000-0000"));
    }

    @Test
    public void ownerGuideOpensBackendPages() throws Exception {
        // Type "2" makes the launch open the owner home, whose icon leads to the owner guide.
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5", "tap iv_ac_chezhumain_icon", "tap 操作指南", "tap 如何提现");
        assertTrue(shownPage().contains("如何提现"));
    }
}
