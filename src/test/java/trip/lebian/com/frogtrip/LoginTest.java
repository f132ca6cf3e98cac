/*
 * Logs in through the real login screen with the phone number, the image captcha the backend
 * expects for it and the SMS code it issued, all read back from server. A successful login stores
 * the user in SharedPrefs and returns to the home it came from, whose header then shows the user.
 * The last test walks the form's checks in the order the screen makes them.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.UserVo;

/** Logging in with phone, image captcha and SMS code, from either home's header. */
public class LoginTest extends AppTest {

    private static final String RIDER = "13800000001";

    @Test
    public void riderLogsInFromHomeHeaderAndHomeShowsTheUser() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5", "tap rv_center", "tap tv_header_load");
        assertEquals(LoginActivity.class, top().getClass());

        run("type et_ac_load_phone " + RIDER);
        String captcha = captcha(RIDER);
        // Once the phone is typed, the captcha image is loaded within half a second.
        assertTrue(run("wait 0.5").contains("iv_code AppCompatImageView (image)"));
        String sms = run("type et_ac_load_yaoyue " + captcha, "tap tv_ac_load_getcode");
        assertTrue(sms, sms.contains("toast: " + server.smsCode(RIDER)));
        // The get-code button switches to a countdown label after a code is sent.
        assertTrue(sms, sms.contains("重新获取("));
        String home = run("type et_ac_load_code " + server.smsCode(RIDER), "tap tv_ac_load_lign");

        assertTrue(home, home.contains("toast: 登录成功"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        UserVo user = SharedPrefs.loadUser(context());
        assertEquals(server.user(RIDER).getString("userId"), user.getUserId());
        assertEquals(RIDER, user.getPhone());
        // Expiration is stored as a millisecond timestamp in a string, and a fresh login must put
        // it in the future.
        assertTrue(Long.parseLong(user.getExpiration()) > System.currentTimeMillis());
        assertTrue(user.getToken().length() > 0 && user.getRefreshToken().length() > 0);
        // the drawer's header now shows the user instead of 点击登录
        String drawer = run("tap rv_center");
        assertTrue(drawer, drawer.contains("tv_header_name AppCompatTextView \"小明\""));
        assertTrue(drawer, !drawer.contains("点击登录"));
    }

    @Test
    public void ownerLogsInFromHomeHeaderAndHomeLoadsTheCar() throws Exception {
        String owner = "13800000003";
        returningUser("2");
        host.launch(LoadingActivity.class);
        assertTrue(run("wait 2.5").contains("\"当前电量：--\""));
        run("tap iv_ac_chezhumain_icon", "tap tv_header_load", "type et_ac_load_phone " + owner);
        run("type et_ac_load_yaoyue " + captcha(owner), "tap tv_ac_load_getcode");
        String home = run("type et_ac_load_code " + server.smsCode(owner), "tap tv_ac_load_lign");
        assertEquals(CheZhuMainActivity.class, top().getClass());
        // (?s) lets .* run across line breaks, so the battery line is found anywhere in the screen
        // text; before login it showed -- instead of a percentage.
        assertTrue(home, home.matches("(?s).*当前电量：\\d+%.*"));
    }

    @Test
    public void formRefusesBadInput() throws Exception {
        run("start LoginActivity");
        assertTrue(run("tap tv_ac_load_getcode").contains("toast: 手机号码输入有误，请重新输入"));
        assertTrue(run("type et_ac_load_phone 1380000000a", "tap tv_ac_load_getcode").contains("toast: 手机号码输入有误，请重新输入"));
        assertTrue(run("type et_ac_load_phone " + RIDER, "tap tv_ac_load_getcode").contains("toast: 图片验证码不能为空"));
        // a wrong captcha: the backend issues no SMS code
        String wrong = String.valueOf((Integer.parseInt(captcha(RIDER)) + 1) % 10000);
        run("type et_ac_load_yaoyue " + wrong, "tap tv_ac_load_getcode");
        assertNull(server.smsCode(RIDER));

        assertTrue(run("tap tv_ac_load_lign").contains("toast: 验证码不能为空"));
        assertTrue(run("type et_ac_load_code 000000", "tap tv_ac_load_lign").contains("toast: 验证码错误或已过期"));
        // Tapping the agreement row unticks the box, which starts ticked; without it, login is
        // refused and no token is stored.
        assertTrue(run("tap ll_ac_login_check").contains("cb_ac_load AppCompatCheckBox [ ]"));
        assertTrue(run("tap tv_ac_load_lign").contains("toast: 同意协议后才可以登录哦"));
        assertEquals(LoginActivity.class, top().getClass());
        assertEquals("", SharedPrefs.loadUser(context()).getToken());
    }
}
