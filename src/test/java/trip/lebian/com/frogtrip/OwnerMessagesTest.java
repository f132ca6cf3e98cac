/*
 * Tests the owner's message lists. Each test opens the home of the same seeded owner through
 * openOwnerHome, then checks list sizes through the RecyclerView adapters and on-screen text
 * through the dumps that run returns. The delete test checks both the home list and the separately
 * loaded message screen, so the removal has to reach the server, not only the home adapter.
 * pageRows finds a tab's list by the pager child index, so it assumes each child index equals its
 * page number.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.chezhu.MsgActivity;

/** The owner's messages: the home's list with delete, and the message screen's two tabs. */
public class OwnerMessagesTest extends OwnerAppTest {

    @Test
    public void homeListDeletesAMessageForGood() throws Exception {
        openOwnerHome("13800000003");
        // One earnings notice for this owner and two notices to all owners.
        assertEquals(3, rows(R.id.swipe_target));
        String screen = run("show");
        assertTrue(screen, screen.contains("您的车辆 京B·O3001 完成一次共享，收益 43.68 元。"));   // newest first
        // The first row's close icon removes the newest message, so the count drops from 3 to 2.
        screen = run("tap iv_item_close");
        assertEquals(2, rows(R.id.swipe_target));
        assertFalse(screen, screen.contains("完成一次共享"));
        // gone on the server too: the message screen no longer has it
        screen = run("tap iv_ac_chezhumain_msg", "wait 0.5", "tap 通知消息");
        // The maintenance notice is still there, so the tab did load and only the deleted message
        // is missing.
        assertFalse(screen, screen.contains("完成一次共享"));
        assertTrue(screen, screen.contains("请车主及时查看车辆保养提醒。"));
    }

    @Test
    public void messageScreenShowsActivitiesAndNoticesInTabs() throws Exception {
        openOwnerHome("13800000003");
        run("tap iv_ac_chezhumain_msg", "wait 0.5");
        assertEquals(MsgActivity.class, top().getClass());
        ViewPager pager = top().findViewById(R.id.vp_ac_msg);
        // tab 0: activities; tab 1: notices, reviews and earnings
        assertEquals(1, pageRows(pager, 0));
        assertEquals(2, pageRows(pager, 1));
        String screen = run("tap 通知消息");
        // Tapping the tab label moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen, screen.contains("请车主及时查看车辆保养提醒。") && screen.contains("收益 43.68 元"));
    }

    /**
     * Looks up swipe_target inside the pager child at that index; getChildAt returns null if the
     * pager has not yet created that page.
     */
    private static int pageRows(ViewPager pager, int page) {
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.swipe_target);
        return list.getAdapter().getItemCount();
    }
}
