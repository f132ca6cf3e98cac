/*
 * Checks the helpers under the screens directly, using Robolectric's runner and application
 * context instead of the app-driving base class. Each test starts from the empty preferences
 * Robolectric gives a fresh application. That is why the first-open flag begins as changed and the
 * stored user has an empty token.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.CarInfo;

/** The rules in the leaf classes that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LeafRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void guideShowsUntilThisVersionHasOpenedOnce() {
        assertTrue(SharedPrefs.isFirstOpenChanged(context));
        SharedPrefs.saveFirstOpen(context);
        assertFalse(SharedPrefs.isFirstOpenChanged(context));
    }

    @Test
    public void storedSessionFallsBackToEmptyAndObjectsRoundTrip() {
        assertEquals("", SharedPrefs.loadUser(context).getToken());

        CarInfo car = new CarInfo();
        car.setPlateNumber("京A·F2001");
        assertTrue(SharedPrefs.saveObject(context, car, "carInfo"));
        assertEquals("京A·F2001", ((CarInfo) SharedPrefs.loadObject(context, "carInfo")).getPlateNumber());
        // Saving null under a key clears it, so loading then gives null instead of the old car.
        SharedPrefs.saveObject(context, null, "carInfo");
        assertNull(SharedPrefs.loadObject(context, "carInfo"));
    }

    @Test
    public void phoneNumbersAreElevenDigitsAndShownMasked() {
        assertTrue(ViewUtil.isPhoneNumber("13800000001"));
        assertFalse(ViewUtil.isPhoneNumber("1380000000"));
        assertFalse(ViewUtil.isPhoneNumber("1380000000a"));
        assertFalse(ViewUtil.isPhoneNumber(""));
        // The mask keeps the first three and the last four of the eleven digits.
        assertEquals("138****0001", ViewUtil.maskPhoneMiddle("13800000001"));
    }

    @Test
    public void durationsAndDatesFormat() {
        // 3723000 ms is 3723 s, that is 1 h 2 min 3 s; a negative duration is shown as zero rather
        // than with a sign.
        assertEquals("01:02:03", TimeUtil.formatDuration(3723000));
        assertEquals("00:00:00", TimeUtil.formatDuration(-5));
        long t = TimeUtil.parseDateToMillis("2024-03-05 08:30", "yyyy-MM-dd HH:mm");
        assertEquals("2024-03-05 08:30", TimeUtil.formatMillis(t, "yyyy-MM-dd HH:mm"));
    }
}
