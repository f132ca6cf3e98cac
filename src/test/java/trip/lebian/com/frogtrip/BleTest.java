package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.zuche.BluActivity;
import trip.lebian.com.frogtrip.activity.zuche.NumberLockActivity;

/** Unlocking over Bluetooth: offline, the unlock screen opens the Bluetooth screen, whose buttons command the car's lock. */
public class BleTest extends AppTest {

    @Test
    public void offlineUnlockOpensTheDoorOverBluetooth() throws Exception {
        run("start NumberLockActivity");
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        run("tap 开锁");
        assertEquals(BluActivity.class, top().getClass());

        // the first command finds and connects the lock; it is not sent
        String shown = run("tap 开门");
        assertFalse(shown, shown.contains("toast:"));
        shown = run("tap 开门");
        assertTrue(shown, shown.contains("toast: 成功"));
        assertEquals(NumberLockActivity.class, top().getClass());
    }

    @Test
    public void lockRefusalIsShownAndQueryAnswersAreNot() throws Exception {
        host.radio().lock().setStatus(27);
        run("start BluActivity", "tap 锁门");
        String shown = run("tap 锁门");
        assertTrue(shown, shown.contains("toast: 门未关（仅锁门有）"));
        assertFalse(top() instanceof BluActivity);

        // the lock answers a state query: no time-out follows; the screen only logs the answer and keeps waiting
        run("start BluActivity", "tap 车辆状态");
        shown = run("tap 车辆状态", "wait 6");
        assertFalse(shown, shown.contains("toast:"));
        assertTrue(shown, shown.contains("请稍后..."));
        assertEquals(BluActivity.class, top().getClass());
        run("back");
    }
}
