/*
 * Covers the rider's profile screen and the phone-number change. Each test checks what the screen
 * shows and what the stub server and SharedPrefs store. riderHome comes through the splash as a
 * returning rider and logs in there, and drawer opens the drawer directly instead of by a gesture.
 * Tests that need no home log in first and open screens with start. After the phone change the
 * rider logs in again, and user id U1 then belongs to the new number while the old number is gone
 * from the server.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.zuche.NikeNameActivity;
import trip.lebian.com.frogtrip.activity.zuche.PersonCenterActivity;
import trip.lebian.com.frogtrip.activity.zuche.UpdataActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.photo.activity.ChooseSinglePicActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** The rider's profile: avatar, sex and nickname, and changing the phone number. */
public class ProfileTest extends AppTest {

    private void riderHome(String phone) throws Exception {
        // Passing "1" leads to the rider home, where the owner tests pass "2".
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(phone);
    }

    /** The drawer, as a swipe from the left edge opens it. */
    private String drawer() throws Exception {
        ((DrawerLayout) top().findViewById(R.id.activity_main)).openDrawer(Gravity.LEFT, false);
        // The drawer was opened without animation, so the dump already shows it open.
        return run("show");
    }

    @Test
    public void newRiderSetsAvatarSexAndNicknameFromTheDrawerHeader() throws Exception {
        String phone = "13900000101";
        riderHome(phone);
        drawer();
        String screen = run("tap item_header");
        assertEquals(PersonCenterActivity.class, top().getClass());
        // A rider with no nickname sees the phone masked: first three and last four digits,
        // 139****0101.
        assertTrue(screen, screen.contains("tv_ac_center_name AppCompatTextView \"139****0101\""));

        // avatar from the device's gallery, cropped and sent
        run("tap ll_ac_personercenter_icon");
        assertEquals(ChooseSinglePicActivity.class, top().getClass());
        // Choosing the gallery uploads the picture and goes straight back to the profile.
        run("tap 相册");
        assertEquals(PersonCenterActivity.class, top().getClass());
        String headImg = server.user(phone).getString("headImg");
        assertTrue(headImg, headImg.startsWith("/upload/"));
        // The app stores the full address: server root plus the uploaded path.
        assertEquals(server.url() + headImg, SharedPrefs.loadUser(context()).getIconPath());

        screen = run("tap ll_ac_center_sex", "tap 女");
        assertTrue(screen, screen.contains("tv_ac_center_sex AppCompatTextView \"女\""));
        // 女 is stored as "2".
        assertEquals("2", server.user(phone).getString("sex"));

        // an empty nickname is refused on the screen, a real one is sent and shown
        run("tap ll_ac_center_nicheng", "type et_ac_nicheng    ");
        screen = run("tap 确定");
        assertEquals(NikeNameActivity.class, top().getClass());
        assertTrue(screen, screen.contains("toast: 内容不能为空哦"));
        // A nickname of only spaces is refused on the device, so the server value stays empty.
        assertEquals("", server.user(phone).getString("nickname"));
        // The spaces around 阿青 are trimmed before sending, as the stored value shows.
        run("type et_ac_nicheng  阿青 ");
        screen = run("tap 确定");
        assertEquals(PersonCenterActivity.class, top().getClass());
        assertTrue(screen, screen.contains("tv_ac_center_name AppCompatTextView \"阿青\""));
        assertEquals("阿青", server.user(phone).getString("nickname"));
        // once named, the row no longer opens the nickname screen
        run("tap ll_ac_center_nicheng");
        assertEquals(PersonCenterActivity.class, top().getClass());
    }

    @Test
    public void rowsNeedALoginAndVerifiedRidersCannotReopenVerification() throws Exception {
        // Without a login, the phone row sends the rider to login with a toast.
        String screen = run("start PersonCenterActivity", "tap ll_ac_center_phone");
        assertEquals(LoginActivity.class, top().getClass());
        assertTrue(screen, screen.contains("toast: 亲，登录后才能修改哦"));

        login("13800000001");   // verified: the row says so and stays shut
        screen = run("start PersonCenterActivity");
        assertTrue(screen, screen.contains("tv_ac_zuchecenter_renzheng AppCompatTextView \"已认证\""));
        run("tap ll_ac_center_renzheng");
        // The profile stays on top, so no verification screen was opened.
        assertEquals(PersonCenterActivity.class, top().getClass());

    }

    @Test
    public void deniedStorageKeepsTheAvatarPickerClosed() throws Exception {
        login("13800000001");
        // The denial is set before the tap, so the picker never opens and the settings hint
        // appears instead.
        host.deny(Manifest.permission.READ_EXTERNAL_STORAGE);
        String screen = run("start PersonCenterActivity", "tap ll_ac_personercenter_icon");
        assertEquals(PersonCenterActivity.class, top().getClass());
        assertTrue(screen, screen.contains("请在设置中打开内存卡读写权限"));
    }

    @Test
    public void changesThePhoneNumberThenLogsInWithTheNewOne() throws Exception {
        riderHome("13800000001");
        // The home instance is kept so the test can later check that login returns to this same
        // object.
        ZuCheMainActivity2 home = (ZuCheMainActivity2) top();
        drawer();
        run("tap item_header");
        String screen = run("tap ll_ac_center_phone");
        assertTrue(screen, screen.contains("tv_ac_phone_current AppCompatTextView \"13800000001\""));
        run("tap 更换手机号", "type et_ac_updataphone_phone 13900000202", "tap 获取验证码");
        // The code is read from the stub server's record for the new number.
        run("type et_ac_updataphone_code " + server.smsCode("13900000202"));
        screen = run("tap tv_ac_updataphone_go");
        assertEquals(LoginActivity.class, top().getClass());
        // The login screen opens with the new number already filled in.
        assertTrue(screen, screen.contains("et_ac_load_phone AppCompatEditText \"13900000202\""));
        JSONObject user = server.user("13900000202");
        // The account has moved: U1 sits under the new number, and the old number has no record.
        assertEquals("U1", user.getString("userId"));
        assertNull(server.user("13800000001"));

        // the new login, with the number already filled in
        run("type et_ac_load_yaoyue " + captcha("13900000202"), "tap tv_ac_load_getcode");
        // The captcha is answered first, then the SMS code for the new number is entered.
        run("type et_ac_load_code " + server.smsCode("13900000202"), "tap tv_ac_load_lign");
        assertTrue(top() == home);   // the home is brought back, the screens above it end
        assertEquals("13900000202", SharedPrefs.loadUser(context()).getPhone());
        assertEquals("U1", SharedPrefs.loadUser(context()).getUserId());
    }

    @Test
    public void phoneChangeRefusesBadNumbersCodesAndTakenNumbers() throws Exception {
        login("13800000001");
        // A seven-digit number is rejected before any code is sent, so the server holds none for
        // it.
        run("start UpdataActivity", "type et_ac_updataphone_phone 1380000");
        String screen = run("tap 获取验证码");
        assertTrue(screen, screen.contains("toast: 手机号码输入有误，请重新输入"));
        assertNull(server.smsCode("1380000"));

        run("type et_ac_updataphone_phone 13900000303", "tap 获取验证码");
        // A code was requested for 13900000303 but none has been typed.
        screen = run("tap tv_ac_updataphone_go");
        assertTrue(screen, screen.contains("toast: 验证码不能为空"));

        // a wrong code, then a number someone else has: the server refuses, the screen stays
        run("type et_ac_updataphone_code 000000", "tap tv_ac_updataphone_go");
        // The wrong code keeps the change screen up.
        assertEquals(UpdataActivity.class, top().getClass());
        // After 61 seconds the code button is tapped again, this time for a number that already
        // belongs to another account.
        run("wait 61", "type et_ac_updataphone_phone 13800000002", "tap tv_ac_updataphone_code");
        run("type et_ac_updataphone_code " + server.smsCode("13800000002"), "tap tv_ac_updataphone_go");
        assertEquals(UpdataActivity.class, top().getClass());
        // Both records keep their ids, so the refused change touched neither account.
        assertEquals("U1", server.user("13800000001").getString("userId"));
        assertEquals("U2", server.user("13800000002").getString("userId"));
    }
}
