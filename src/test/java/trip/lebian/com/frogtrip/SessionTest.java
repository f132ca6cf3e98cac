package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.UserVo;

/** Staying logged in: refreshing an expired token first, and back to login when the backend refuses one. */
public class SessionTest extends AppTest {

    private static final String RIDER = "13800000001";
    private static final long HOUR = 3600_000L;

    /** From the settings screen. */
    private String sendFeedback(String text) throws Exception {
        return run("tap 意见与建议", "type et_ac_opinion_go " + text, "tap tv_ac_opinion_go");
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheCallUntilTheRefreshTokenRunsOut() throws Exception {
        // The phone's clock is 3 h ahead of the server's: the 2-hour token it gets has expired by the phone's clock.
        server.advanceClock(-3 * HOUR);
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(RIDER);
        run("tap rv_center", "tap 设置");
        String token = SharedPrefs.loadUser(context()).getToken();
        assertTrue(Long.parseLong(SharedPrefs.loadUser(context()).getExpiration()) <= System.currentTimeMillis());

        assertTrue(sendFeedback("刷新之后提交").contains("toast: 提交成功"));
        assertEquals("刷新之后提交", server.records("guestbook").get(0).getString("guestbookContent"));
        assertNotEquals(token, SharedPrefs.loadUser(context()).getToken());

        // 31 days on, the refresh token has run out too: the backend answers 401 and the user logs in again
        server.advanceClock(31 * 24 * HOUR);
        String login = sendFeedback("过期之后提交");
        assertEquals(LoginActivity.class, top().getClass());
        assertTrue(login, login.contains("toast: 认证已过期，请重新登陆"));
        assertEquals(1, server.records("guestbook").size());
    }

    @Test
    public void refusedTokenGets401AndSendsTheUserBackToLogin() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(RIDER);
        // the token expires at the server while the phone still holds it as valid
        run("tap rv_center", "tap 设置");
        server.advanceClock(3 * HOUR);
        String login = sendFeedback("很好用");

        assertTrue(login, login.contains("toast: 认证已过期，请重新登陆"));
        assertEquals(LoginActivity.class, top().getClass());
        assertTrue(server.records("guestbook").isEmpty());
        UserVo user = SharedPrefs.loadUser(context());
        assertEquals("", user.getToken());
        assertEquals("", user.getRefreshToken());
        assertEquals("", user.getExpiration());
        assertEquals(RIDER, user.getPhone());
        assertTrue(login, login.contains("et_ac_load_phone AppCompatEditText \"" + RIDER + "\""));
        // settings and feedback were closed: back from login leads to the home, logged out
        String home = run("back");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(home, home.contains("tv_header_load AppCompatTextView \"点击登录\""));
    }
}
