/*
 * Checks the rider's trip list: paging, how each row reacts to its trip's status, and the detail
 * screen's figures and map overlays. History is built through TripSteps: one full trip, then
 * reservations cancelled through the api helper. The tests count rows in the RecyclerView adapter
 * and drive SwipeToLoadLayout directly to load more or refresh. history opens the drawer only when
 * its trip entry is not already shown.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.zuche.PayMenoyActivity;
import trip.lebian.com.frogtrip.activity.zuche.XingChengActivity;
import trip.lebian.com.frogtrip.activity.zuche.XingChengDetailActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;

/** My trips: the paged list, each row by the trip's status, and a finished trip's figures and track. */
public class TripHistoryTest extends TripSteps {

    @Test
    public void tripsComeInPagesAndAFinishedOneShowsItsFiguresAndTrack() throws Exception {
        startTrip(RIDER);
        endTrip();
        // Pays the bill, so the finished trip's row later opens its detail instead of the bill
        // screen.
        run("tap ll_ac_pay_yue", "tap tv_ac_pay");
        // ten reservations cancelled at once from the rider's other device: 13 trips in all
        for (int i = 0; i < 10; i++) {
            // Each round reserves C1 and cancels that trip at once, adding ten cancelled trips and
            // leaving no car reserved.
            JSONObject reserved = api("/rest/api/vehicles/reserved?carId=C1").getJSONObject("data");
            api("/rest/api/vehicles/cancel?cancelType=1&tripId=" + reserved.getJSONObject("trip").getString("id"));
        }
        String list = history();
        assertEquals(XingChengActivity.class, top().getClass());
        assertTrue(list, list.contains("tv_item_rv_xingcheng_status AppCompatTextView \"已取消\""));
        // The first page holds 10 of the 13 trips.
        assertEquals(10, rows());
        SwipeToLoadLayout layout = top().findViewById(R.id.refresh_layout);
        // Setting loading-more asks for the next page; 13 rows after it means the last 3 arrived.
        layout.setLoadingMore(true);
        run("wait 1");
        assertEquals(13, rows());
        layout.setLoadingMore(true);
        // A further load finds nothing, toasts, and leaves the count at 13.
        assertTrue(run("wait 1").contains("toast: 没有更多了..."));
        assertEquals(13, rows());
        // Row 0 is a cancelled trip, which has no detail to open.
        assertTrue(run("item swipe_target 0").contains("toast: 本次行程已取消，无详细行程信息"));

        // Row 10 is the paid trip; its detail repeats the bill's 4.4 km and 17.1元, with a duration
        // starting at 10 minutes.
        String detail = run("item swipe_target 10");
        assertEquals(XingChengDetailActivity.class, top().getClass());
        assertTrue(detail, detail.contains("tv_ac_xingchengdetail_licheng AppCompatTextView \"4.4公里\""));
        assertTrue(detail.contains("tv_ac_xingchengdetail_money AppCompatTextView \"17.1元\""));
        assertTrue(detail.contains("tv_ac_xingchengdetail_time AppCompatTextView \"10分钟"));
        int lines = 0;
        int markers = 0;
        // Counts overlay kinds on the map: the track is one polyline plus two markers.
        for (Overlay overlay : ((MapView) top().findViewById(R.id.mapview)).getMap().getOverlays()) {
            lines += overlay instanceof Polyline ? 1 : 0;
            markers += overlay instanceof Marker ? 1 : 0;
        }
        assertEquals(1, lines);
        assertEquals(2, markers);

        run("back");
        // Refreshing drops back to the first page of 10.
        layout.setRefreshing(true);
        run("wait 1");
        assertEquals(10, rows());
    }

    @Test
    public void rowsFollowTheTripStatus() throws Exception {
        reserve(RIDER);
        // A reserved trip's row only toasts instead of opening a detail.
        assertTrue(history().contains("tv_item_rv_xingcheng_status AppCompatTextView \"预约中\""));
        assertTrue(run("item swipe_target 0").contains("toast: 行程预定中"));
        run("back", "tap tv_item_yuyue_saoma");
        photos();
        run("tap tv_ac_uploadimg_up");

        assertTrue(history().contains("tv_item_rv_xingcheng_status AppCompatTextView \"行程中\""));
        run("item swipe_target 0");
        // A running trip's row leads back to the rider home.
        assertEquals(ZuCheMainActivity2.class, top().getClass());

        endTrip();
        run("back");
        host.launch(LoadingActivity.class);
        // Ending leaves the bill unpaid. The app is relaunched and back closes the screen on top,
        // so history opens from the home.
        run("wait 2.5", "back");
        assertTrue(history().contains("tv_item_rv_xingcheng_status AppCompatTextView \"未付款\""));
        String bill = run("item swipe_target 0");
        assertEquals(PayMenoyActivity.class, top().getClass());
        // An unpaid row opens the bill screen with the same 17.1元 total.
        assertTrue(bill, bill.contains("tv_ac_pay_numberdd AppCompatTextView \"17.1元\""));
    }

    /** From the home: the drawer, then 我的行程. */
    private String history() throws Exception {
        // Opens the drawer only when the entry is hidden, so calling history twice does not toggle
        // the drawer shut.
        if (!top().findViewById(R.id.tv_menu_xingcheng).isShown()) {
            run("tap rv_center", "wait 1");
        }
        return run("tap tv_menu_xingcheng", "wait 1");
    }

    private int rows() {
        // Counts rows the adapter holds, which are the loaded rows, not the ones on screen.
        return ((RecyclerView) top().findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }
}
