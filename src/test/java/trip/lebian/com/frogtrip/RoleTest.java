/*
 * Switches between the rider and owner roles through settings and the switch screen. It checks the
 * saved role type ("2" for owner, "1" for rider), the home that opens, and the text each screen
 * shows for the current role. After switching to owner, the rider home, settings and switch
 * screens must be gone from MyApplication's activity registry. The test then switches back from
 * the owner drawer's settings.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.activity.zuche.ExchangeActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** Switching the role in the settings. */
public class RoleTest extends AppTest {

    @Test
    public void switchingRoleInSettingsOpensTheOtherHome() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        // The drawer, settings and switch entry must be tapped in this order, because each opens
        // the next screen.
        run("wait 2.5", "tap rv_center", "tap 设置", "tap 切换身份");
        assertEquals(ExchangeActivity.class, top().getClass());
        assertTrue(run("show").contains("tv_ac_exchange_shenfen AppCompatTextView \"您当前身份是“租车身份”\""));
        String owner = run("tap 切换为“车主”身份");
        assertTrue(owner, owner.contains("toast: 切换成功"));
        assertEquals(CheZhuMainActivity.class, top().getClass());
        assertEquals("2", SharedPrefs.getType(context()));
        // the rider home, settings and the switch screen were closed
        for (String closed : new String[]{"ZuCheMainActivity2", "SettingActivity", "ExchangeActivity"}) {
            assertNull(closed, MyApplication.getInstance().getActivity(closed));
        }

        String settings = run("tap iv_ac_chezhumain_icon", "tap 设置");
        // The owner settings must show the new role before switching back.
        assertTrue(settings, settings.contains("tv_ac_set_shenfen AppCompatTextView \"车主\""));
        run("tap 切换身份", "tap 切换为“租车”身份");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertEquals("1", SharedPrefs.getType(context()));
    }
}
