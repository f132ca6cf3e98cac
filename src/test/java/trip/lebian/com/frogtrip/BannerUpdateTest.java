/*
 * Runs the app from the loading screen to the rider home and checks two start-up behaviours. The
 * promotion overlay appears after login and then at most once a day. The version check's dialog
 * can be dismissed when the release is optional, but when the release is forced it stays until the
 * new package is downloaded and opened. Each test first seeds the server with a release or a
 * returning user, launches LoadingActivity, and waits 2.5 seconds for the loading screen to hand
 * over before asserting.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import trip.lebian.com.frogtrip.activity.GuangGaoActivity;
import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** The rider home's daily promotion overlay and its daily update check. */
public class BannerUpdateTest extends AppTest {

    /**
     * isShown counts the overlay as shown only when it and every one of its ancestors are visible,
     * so a hidden parent hides it too.
     */
    private boolean overlayShown() {
        return top().findViewById(R.id.rl_ac_zuchemain_guanggao).isShown();
    }

    @Test
    public void promotionOverlayComesOnceADayAndItsBannerOpensThePromotion() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        assertFalse(overlayShown()); // not logged in
        login("13800000001");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(overlayShown());

        run("item banner 0");
        assertEquals(GuangGaoActivity.class, top().getClass());
        // The banner hands its promotion link to GuangGaoActivity in the "url" extra, built on the
        // test server's base address.
        assertEquals(server.url() + "/static/activity/spring.html", top().getIntent().getStringExtra("url"));
        run("back");
        assertFalse(overlayShown()); // same day: not again

        // the next day (the overlay was last shown yesterday), back on the home
        SharedPrefs.setLoginTime(context(), System.currentTimeMillis() - 24 * 3600000L);
        // The overlay check is seen again only after the home returns to the front from the user
        // guide, now with the stored login time a full day back.
        run("tap rv_center", "wait 0.5", "tap 用户指南", "back");
        assertTrue(overlayShown());
        run("tap iv_ac_zuchemain_close");
        assertFalse(overlayShown());
    }

    @Test
    public void optionalUpdateCanBePutOff() throws Exception {
        // In these tests the second argument 0 gives a dismissable dialog and 1 a forced one;
        // 1.4.0 has to count as newer for the dialog to appear.
        server.releaseVersion("1.4.0", 0);
        returningUser("1");
        host.launch(LoadingActivity.class);
        String s = run("wait 2.5");
        // Passing the screen text as the message prints the whole screen when the assertion fails.
        assertTrue(s, s.contains("发现新版本") && s.contains("修复已知问题") && s.contains("以后再说"));
        // the home still finds the cars while the dialog asks
        assertEquals(9, ((android.support.v4.view.ViewPager) top().findViewById(R.id.vp_ac_zuchemain)).getAdapter().getCount());
        s = run("tap 以后再说");
        assertFalse(s, s.contains("发现新版本"));
        // No "system:" line means dismissing the dialog started no outside activity, such as the
        // installer.
        assertFalse(s, s.contains("system:"));
    }

    @Test
    public void forcedUpdateStaysUntilTheNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server.releaseVersion("1.4.0", 1);
        returningUser("1");
        host.launch(LoadingActivity.class);
        // The tap on view_cover comes before the check, so the forced dialog must still be there
        // after that tap.
        String s = run("wait 2.5", "tap view_cover");
        assertTrue(s, s.contains("此版本需要更新后才能继续使用"));
        s = run("tap 立即更新");
        assertTrue(s, s.contains("toast: 正在下载新版本"));
        // Polls at most 50 times at 0.1 s, about 5 s of run time, until the installer intent
        // appears as a "system:" line.
        for (int i = 0; i < 50 && !s.contains("system:"); i++) {
            s = run("wait 0.1");
        }
        // The package goes to the installer as a FileProvider content URI under the app's
        // fileprovider authority, not as a file path.
        assertTrue(s, s.contains("system: android.intent.action.VIEW content://trip.lebian.com.frogtrip.fileprovider/download/frogTrip.apk"));
        File apk = new File(Environment.getExternalStorageDirectory(), "download/frogTrip.apk");
        // The saved file must hold exactly the body the test server returns for the download.
        assertEquals("PK stand-in package frogTrip.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
