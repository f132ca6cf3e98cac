package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.PaymentGateway;
import trip.lebian.com.frogtrip.activity.zuche.BalanceDetailActivity;
import trip.lebian.com.frogtrip.fragment.AccountLogFragment;
import trip.lebian.com.frogtrip.fragment.ExpenseFragment;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** The rider's wallet: balance and deposit state, and the spending and top-up history. */
public class WalletTest extends AppTest {

    private static final String RIDER = "13800000001";

    @Test
    public void walletShowsBalanceAndDepositThenSpendingAndTopUpHistory() throws Exception {
        returningUser("1");
        login(RIDER);
        run("start MyPocketActivity");
        assertEquals("200.0", text(R.id.tv_ac_pocket_account));
        assertEquals("已交", text(R.id.tv_ac_pocket_dillstatus));

        run("tap 明细", "wait 1");
        assertEquals(BalanceDetailActivity.class, top().getClass());
        RecyclerView spending = list(ExpenseFragment.class);
        assertEquals(2, spending.getAdapter().getItemCount());
        assertEquals("用车消费 -62.40", row(spending, 0));
        assertEquals("用车消费 -31.20", row(spending, 1));

        run("tap 充值明细");
        RecyclerView topUps = list(AccountLogFragment.class);
        assertEquals(1, topUps.getAdapter().getItemCount());
        assertEquals("余额充值 +300.00", row(topUps, 0));
    }

    @Test
    public void historyComesTenAtATimeAndPullingUpAppendsTheNextPage() throws Exception {
        returningUser("1");
        login(RIDER);
        toppedUpEarlier(11);
        run("start BalanceDetailActivity", "tap 充值明细", "wait 1");
        RecyclerView topUps = list(AccountLogFragment.class);
        assertEquals(10, topUps.getAdapter().getItemCount());

        pullUp(AccountLogFragment.class);
        assertEquals(12, topUps.getAdapter().getItemCount());
        assertEquals("余额充值 +300.00", row(topUps, 11));

        String shown = pullUp(AccountLogFragment.class);
        assertTrue(shown, shown.contains("toast: 没有更多了..."));
        assertEquals(12, topUps.getAdapter().getItemCount());
    }

    /** Top-ups made before this run: orders through the backend, settled by the gateway. */
    private void toppedUpEarlier(int times) throws Exception {
        OkHttpClient http = new OkHttpClient();
        for (int i = 1; i <= times; i++) {
            http.newCall(new Request.Builder().url(server.url() + "/rest/api/alipay/recharge")
                    .header("Authorization", "Bearer " + SharedPrefs.loadUser(context()).getToken())
                    .post(new FormBody.Builder().add("amount", String.valueOf(10 * i)).build()).build()).execute().close();
        }
        for (com.alibaba.fastjson.JSONObject payment : server.payments(RIDER)) {
            assertTrue(PaymentGateway.confirm(server, payment.getString("paymentNo")));
        }
        assertEquals(200.0 + 660, server.user(RIDER).getDoubleValue("balance"), 0.001);
    }

    /** The user pulls the page's list up past its end (the layout's load-more gesture). */
    private String pullUp(Class<? extends Fragment> page) throws Exception {
        ((SwipeToLoadLayout) fragment(page).getView().findViewById(R.id.refresh_layout)).setLoadingMore(true);
        return run("wait 1");
    }

    private Fragment fragment(Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        return (RecyclerView) fragment(page).getView().findViewById(R.id.swipe_target);
    }

    /** Row i as the user reads it: what happened, and the amount. */
    static String row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View v = list.findViewHolderForAdapterPosition(i).itemView;
        return ((TextView) v.findViewById(R.id.tv_item_rv_pocket_carnumber)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_item_rv_pocket_money)).getText();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }
}
