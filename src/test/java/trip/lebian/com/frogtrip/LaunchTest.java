/*
 * Starts the app from its splash screen under different stored states and follows where it lands.
 * A fresh install passes through the guide pager and the role choice, which stores role 1 for the
 * rider or 2 for the owner in SharedPrefs. With a stored role, the splash goes straight to that
 * role's home.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.SelectActivity;
import trip.lebian.com.frogtrip.activity.WelcomeActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** Opening the app: splash, first-run guide, role choice, and the role's home. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunGoesThroughGuideAndRoleChoiceToRiderHomeWithNearbyCars() throws Exception {
        host.launch(LoadingActivity.class);
        run("wait 1");
        // One second in, the splash is still showing; by 2.5 s it has moved on to the guide.
        assertEquals(LoadingActivity.class, top().getClass());
        run("wait 1.5");
        assertEquals(WelcomeActivity.class, top().getClass());
        assertEquals(4, ((ViewPager) top().findViewById(R.id.viewpager)).getAdapter().getCount());
        // Moving the pager to item 3, the last of its 4 pages, is what leads to the role choice.
        run("item viewpager 3");
        assertEquals(SelectActivity.class, top().getClass());
        String home = run("tap 我要租车");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertEquals("1", SharedPrefs.getType(context()));
        // the cars near the set location, in the car pager
        assertTrue(home, home.contains("京A·F2001"));
    }

    @Test
    public void choosingOwnerOpensOwnerHome() throws Exception {
        host.launch(LoadingActivity.class);
        run("wait 2.5", "item viewpager 3", "tap 我是车主");
        assertEquals(CheZhuMainActivity.class, top().getClass());
        assertEquals("2", SharedPrefs.getType(context()));
    }

    @Test
    public void laterStartGoesStraightToStoredRolesHome() throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        assertEquals(CheZhuMainActivity.class, top().getClass());
        login("13800000003");
        assertEquals(CheZhuMainActivity.class, top().getClass());
        assertTrue(SharedPrefs.loadUser(context()).getToken().length() > 0);
    }

    @Test
    public void backDuringSplashLeavesTheAppWithoutOpeningTheNextScreen() throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 1", "back", "wait 3");
        // Pressing back at 1 s and waiting past the splash delay leaves no activity on top, so the
        // delayed move to the next screen does not fire once the splash has gone.
        assertEquals(null, top());
    }
}
