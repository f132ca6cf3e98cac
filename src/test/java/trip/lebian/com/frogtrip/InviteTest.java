/*
 * Drives the invite screen and a promotion page through the app as a user would, checking the
 * screen text that run returns, the clipboard and the backend's user record. The first test
 * reaches the invite screen from the rider home's drawer after a stored rider role, the splash
 * wait and a login. The second opens the promotion screen directly and ends by revoking storage to
 * check the share's permission guard.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import trip.lebian.com.frogtrip.activity.GuangGaoActivity;
import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.YaoYueActivity;

/** Inviting friends with the rider's code, and sharing promotions; the share service answers that nothing was shared. */
public class InviteTest extends AppTest {

    @Test
    public void riderCopiesTheInviteCodeAndSharesTheInvitation() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login("13800000001");
        ((DrawerLayout) top().findViewById(R.id.activity_main)).openDrawer(Gravity.LEFT, false);
        run("show");
        String screen = run("tap 邀请好友");
        assertEquals(YaoYueActivity.class, top().getClass());
        // The code the screen must show is the user's spreadCode as the backend stores it, not a
        // literal, so the check follows whatever the server seeds.
        String code = server.user("13800000001").getString("spreadCode");
        assertTrue(screen, screen.contains("tv_ac_yaoyue_code AppCompatTextView \"" + code + "\""));

        screen = run("tap tv_ac_yaoyue_code");
        assertTrue(screen, screen.contains("toast: 复制成功"));
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());

        screen = run("tap iv_ac_yaoyue_wx");
        assertTrue(screen, screen.contains("toast: 取消分享"));
    }

    @Test
    public void promotionIsSharedFromItsPage() throws Exception {
        String screen = run("start GuangGaoActivity url=" + server.url() + "/static/activity/spring.html from=1", "tap 分享");
        assertEquals(GuangGaoActivity.class, top().getClass());
        assertTrue(screen, screen.contains("tv_pyq AppCompatTextView \"朋友圈\""));
        screen = run("tap 朋友圈");
        assertTrue(screen, screen.contains("toast: 取消分享"));
        assertTrue(screen, !screen.contains("分享到"));

        // storage taken back in the settings: the share does not start
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = run("tap 分享", "tap 微信好友");
        assertTrue(screen, screen.contains("toast: 分享需要存储权限"));
    }
}
