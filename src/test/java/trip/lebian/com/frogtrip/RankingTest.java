/*
 * Checks the owner ranking screen end to end, with both rankings built from trips the test server
 * records. Each test first has a second phone drive the shared car C103 for three hours. It then
 * reaches the rankings through the owner drawer and reads names and figures off the two ViewPager
 * pages. The first test also checks the owner home's counters and the tab switch. The second
 * starts from the loading screen with a stored role of "2", and the third withdraws one owner's
 * approval so only three owners rank.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeSet;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.PaiHangActivity;

/** The monthly rankings of owners, by hours leased and by earnings, as the server counts this month's trips. */
public class RankingTest extends OwnerAppTest {

    @Test
    public void rankingsCountThisMonthsTrips() throws Exception {
        // a rider drives 赵女士's shared car for three hours
        JSONObject trip = new OtherPhone(server, "13800000001").drive("C103", 3 * HOUR);
        // The other phone's drive must have reached status 4 before any owner screen is read.
        assertEquals(4, trip.getIntValue("tripStatus"));
        String profit = String.format("%.2f", trip.getDoubleValue("carownerProfit"));

        openOwnerHome("13800000005");
        assertEquals("3小时", text(R.id.tv_ac_chezhumain_count));
        assertEquals(trip.getDoubleValue("carownerProfit") + "元", text(R.id.tv_ac_chezhumain_shouru));
        // The banner has to be closed first, or the drawer icon cannot be tapped.
        run("tap iv_ac_zuchemain_close", "tap iv_ac_chezhumain_icon", "wait 1", "tap 排行榜");   // past the day's banner, into the drawer
        assertEquals(PaiHangActivity.class, top().getClass());
        ViewPager pager = top().findViewById(R.id.ac_paihang_vp);
        // hours leased, then earnings; the four approved owners, 赵女士 first
        View hours = pager.getChildAt(0), earnings = pager.getChildAt(1);
        assertEquals("赵女士", text(hours, R.id.tv1));
        // timeLength is in milliseconds, so a full 3-hour drive gives 10800000 / 3600000.0 =
        // "3.00小时".
        assertEquals(String.format("%.2f小时", trip.getLongValue("timeLength") / 3600000.0), text(hours, R.id.tv2));
        assertEquals("赵女士", text(earnings, R.id.tv1));
        assertEquals(profit + "元", text(earnings, R.id.tv2));
        assertEquals(1, ((android.view.ViewGroup) hours.findViewById(R.id.ll_parent)).getChildCount());
        // Tapping the earnings tab must turn the pager to its second page.
        run("tap tv_paihang_shouyi");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void rankingsShowWithoutALogin() throws Exception {
        new OtherPhone(server, "13800000001").drive("C103", 3 * HOUR);
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5", "tap iv_ac_chezhumain_icon", "wait 1", "tap 排行榜");
        assertEquals(PaiHangActivity.class, top().getClass());
        assertEquals("赵女士", text(((ViewPager) top().findViewById(R.id.ac_paihang_vp)).getChildAt(0), R.id.tv1));
    }

    @Test
    public void threeOwnersFillThePodium() throws Exception {
        server.user("13800000006").put("carownerStatus", 0);   // 钱先生 no longer approved: three owners
        new OtherPhone(server, "13800000001").drive("C103", 3 * HOUR);
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5", "tap iv_ac_chezhumain_icon", "wait 1", "tap 排行榜");
        View hours = ((ViewPager) top().findViewById(R.id.ac_paihang_vp)).getChildAt(0);
        assertEquals("赵女士", text(hours, R.id.tv1));
        // A TreeSet sorts the two runner-up names, so the check holds whichever of tv3 or tv5 each
        // one lands in.
        assertEquals("[李先生, 王师傅]", new TreeSet<>(Arrays.asList(text(hours, R.id.tv3), text(hours, R.id.tv5))).toString());
        assertEquals(0, ((android.view.ViewGroup) hours.findViewById(R.id.ll_parent)).getChildCount());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
