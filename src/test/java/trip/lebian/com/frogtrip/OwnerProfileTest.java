/*
 * Takes an approved owner from the splash through the drawer header to the profile screen. Each
 * edit is checked both in the screen dump and in the stub server's user record. The owner logs in
 * after the splash rather than before the launch, so the day's banner is closed before the drawer
 * icon is tapped. The profile shows the phone masked, while the phone screen shows it in full.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.ChezhuPersonCenterActivity;
import trip.lebian.com.frogtrip.activity.zuche.PhoneActivity;

/** The owner's profile, opened from the drawer header: avatar, nickname, phone. */
public class OwnerProfileTest extends AppTest {

    @Test
    public void ownerChangesAvatarAndNicknameAndSeesThePhone() throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login("13800000003");
        // Closes the banner, opens the drawer and gives it a second before the header is tapped.
        run("tap iv_ac_zuchemain_close", "tap iv_ac_chezhumain_icon", "wait 1");
        String profile = run("tap item_header");
        assertEquals(ChezhuPersonCenterActivity.class, top().getClass());
        assertTrue(profile, profile.contains("tv_ac_center_name AppCompatTextView \"王师傅\""));
        assertTrue(profile, profile.contains("tv_ac_center_phone AppCompatTextView \"138****0003\""));
        assertTrue(profile, profile.contains("tv_ac_zuchecenter_status AppCompatTextView \"已认证\""));

        // avatar: a photo from the camera, squared by the chooser and uploaded
        run("tap ll_ac_personercenter_icon", "item rv_choose_image 0");
        assertEquals(ChezhuPersonCenterActivity.class, top().getClass());
        // Only the path prefix is checked, so the test does not depend on the file name the server
        // assigns.
        assertTrue(server.user("13800000003").getString("headImg").startsWith("/upload/"));

        run("tap ll_ac_center_nicheng", "type et_ac_nicheng 老王");
        profile = run("tap 确定");
        assertTrue(profile, profile.contains("tv_ac_center_name AppCompatTextView \"老王\""));
        // The nickname is checked both on the profile and in the server record.
        assertEquals("老王", server.user("13800000003").getString("nickname"));

        String phone = run("tap ll_ac_center_phone");
        assertEquals(PhoneActivity.class, top().getClass());
        assertTrue(phone, phone.contains("tv_ac_phone_current AppCompatTextView \"13800000003\""));
    }
}
