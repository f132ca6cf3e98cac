/*
 * Checks the credit score in three places: the drawer header of the rider home, the score and
 * dated history on CreditActivity, and the rules page in WebActivity. The paging test builds its
 * data through the backend as the app would, using api with the stored token. It then reads the
 * list with loadMore until the server has nothing left. Scores depend on the rider: 102 with three
 * history entries for one rider, and 102 less nine one-point cancellations, 93, in the paging
 * test.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.activity.zuche.CreditActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** The credit score: in the drawer header, and its history page by page. */
public class CreditTest extends AppTest {

    /**
     * The adapter count is the number of history rows loaded so far.
     */
    private RecyclerView history() {
        return top().findViewById(R.id.swipe_target);
    }

    /** Pulling the list up at its end. */
    private String loadMore() throws Exception {
        ((SwipeToLoadLayout) top().findViewById(R.id.refresh_layout)).setLoadingMore(true);
        // Setting loading-more starts the next page request, and the short wait lets its answer
        // arrive and be added.
        return run("wait 0.3");
    }

    /** A call to the backend with the stored login, as the app makes it. */
    private JSONObject api(String path, String form) throws Exception {
        // Posts form-encoded text to /rest/api/<path> on the test server and returns the "data"
        // object of the JSON answer.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/rest/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Requires a stored login; the token is the one the app saved when logging in.
        c.setRequestProperty("Authorization", "Bearer " + SharedPrefs.loadUser(context()).getToken());
        // Closing the output stream completes the request body before the answer is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    @Test
    public void verifiedRiderSeesTheScoreInTheHeaderThenItsHistoryAndRules() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login("13800000001");
        ((DrawerLayout) top().findViewById(R.id.activity_main)).openDrawer(Gravity.LEFT, false);
        String screen = run("show");
        assertTrue(screen, screen.contains("tv_header_status AppCompatTextView \"信用分 102\""));

        screen = run("tap tv_header_status");
        assertEquals(CreditActivity.class, top().getClass());
        assertTrue(screen, screen.contains("tv_ac_credit_number AppCompatTextView \"102\""));
        assertTrue(screen, screen.contains("tv_ac_credit_date AppCompatTextView \"评估于"));
        screen = run("wait 2.5");   // the list refreshes itself after two seconds
        assertEquals(3, history().getAdapter().getItemCount());
        assertTrue(screen, screen.contains("tv_item_credit_title AppCompatTextView \"完成行程\""));
        assertTrue(screen, screen.contains("tv_item_credit_fenshu AppCompatTextView \"信用分+1\""));

        run("tap 信用分规则");
        assertEquals(WebActivity.class, top().getClass());
        // The rules link loads CreditRule.html from the server's static terms folder.
        assertEquals(server.url() + "/static/termsOfService/CreditRule.html",
                Shadows.shadowOf((android.webkit.WebView) top().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void historyLoadsTenAtATimeUntilNothingIsLeft() throws Exception {
        login("13800000001");
        for (int i = 0; i < 9; i++) {   // nine cancelled reservations, one point each
            // Each reservation returns a trip, and its id is needed to cancel it.
            String tripId = api("vehicles/reserved", "carId=C1").getJSONObject("trip").getString("id");
            api("vehicles/cancel", "tripId=" + tripId + "&cancelType=1");
        }
        String screen = run("start CreditActivity", "wait 2.5");
        assertTrue(screen, screen.contains("tv_ac_credit_number AppCompatTextView \"93\""));
        assertTrue(screen, screen.contains("tv_item_credit_title AppCompatTextView \"取消预约\""));
        // Nine new entries plus the three existing make twelve, so the first page of ten is full.
        assertEquals(10, history().getAdapter().getItemCount());
        loadMore();
        // The second page adds the remaining two.
        assertEquals(12, history().getAdapter().getItemCount());
        // A third request finds nothing, so the toast shows and the twelve rows stay.
        screen = loadMore();
        assertTrue(screen, screen.contains("toast: 没有更多了..."));
        assertEquals(12, history().getAdapter().getItemCount());
    }

    @Test
    public void riderWithoutHistorySeesTheEmptyPage() throws Exception {
        // This rider has no credit history on the server, so the placeholder shows and the list is
        // empty.
        login("13800000007");
        run("start CreditActivity", "wait 2.5");
        assertEquals(View.VISIBLE, top().findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, history().getAdapter().getItemCount());
    }
}
