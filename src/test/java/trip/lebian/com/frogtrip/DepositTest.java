/*
 * Covers the rider's rental deposit from the wallet: refunding the paid 500, reading the two
 * history entries, and paying again. It also covers a rider who has paid 200 and is asked only for
 * the missing 300. Each payment becomes an order on the test server and stays incomplete, because
 * Alipay answers with a failure and WeChat is refused. text reads a TextView of the top screen by
 * id, and last picks the newest order.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import trip.lebian.com.frogtrip.activity.zuche.CashActivity;
import trip.lebian.com.frogtrip.activity.zuche.MyPocketActivity;
import trip.lebian.com.frogtrip.activity.zuche.PocketLogActivity;

/** The rental deposit: refund it, pay it or pay what is missing, and its history. */
public class DepositTest extends AppTest {

    @Test
    public void refundIsRecordedShownInTheHistoryAndTheDepositCanBePaidAgain() throws Exception {
        String rider = "13800000001";
        returningUser("1");
        login(rider);
        run("start MyPocketActivity", "tap rl_ac_pocket_yajin");
        assertEquals(CashActivity.class, top().getClass());
        // The paid deposit shows with two decimals here, while the same field shows 0.0 after the
        // refund.
        assertEquals("500.00", text(R.id.tv_ac_cash_totle));

        run("tap 退押金");
        String shown = run("tap 确定退押金");
        assertTrue(shown, shown.contains("toast: 信息已提交，十五个工作日内到账"));
        // The refund zeroes the deposit on the server at once, although the message says the money
        // arrives within fifteen working days.
        assertEquals(0.0, server.user(rider).getDoubleValue("deposit"), 0.001);
        assertEquals("0.0", text(R.id.tv_ac_cash_totle));
        assertEquals("用车押金500.0元", text(R.id.tv_detail));

        run("tap 明细", "wait 1");
        assertEquals(PocketLogActivity.class, top().getClass());
        RecyclerView history = (RecyclerView) top().findViewById(R.id.swipe_target);
        // The refund sits at row 0 and the original payment at row 1.
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("押金退还 +500.00", WalletTest.row(history, 0));
        assertEquals("押金缴纳 -500.00", WalletTest.row(history, 1));

        run("back", "tap 交押金");
        // The payment answer comes back later, so the step runs until a toast appears.
        shown = runUntil("tap 支付宝支付", "toast:");
        assertTrue(shown, shown.contains("toast: 支付失败"));
        JSONObject order = last(server.payments(rider));
        assertEquals("deposit", order.getString("kind"));
        assertEquals(500.0, order.getDoubleValue("realPayAmount"), 0.001);
        // The order asks for the full 500 but stays incomplete after the failed payment.
        assertEquals(0, order.getIntValue("isComplete"));

        run("back");
        assertEquals(MyPocketActivity.class, top().getClass());
        // With no deposit left, the wallet's deposit row offers 充值.
        assertEquals("充值", text(R.id.tv_ac_pocket_dillstatus));
    }

    @Test
    public void partPaidDepositOrdersOnlyWhatIsMissingByEitherChannel() throws Exception {
        String rider = "13800000008";
        // A partial deposit of 200 set on the server before login makes the wallet offer 补交.
        server.user(rider).put("deposit", 200.0);
        returningUser("1");
        login(rider);
        run("start MyPocketActivity");
        assertEquals("补交", text(R.id.tv_ac_pocket_dillstatus));
        run("tap rl_ac_pocket_yajin");
        assertEquals("用车押金500.0元", text(R.id.tv_detail));
        assertEquals("200.0", text(R.id.tv_ac_cash_totle));

        run("tap 补交押金");
        String shown = runUntil("tap 支付宝支付", "toast:");
        assertTrue(shown, shown.contains("toast: 支付失败"));
        shown = run("tap 补交押金", "tap 微信支付");
        assertTrue(shown, shown.contains("toast: 当前微信版本不支持支付"));
        List<JSONObject> orders = server.payments(rider);
        assertEquals(2, orders.size());
        for (JSONObject order : orders) {
            assertEquals("deposit", order.getString("kind"));
            // 500 required less 200 paid: every order asks for 300.
            assertEquals(300.0, order.getDoubleValue("realPayAmount"), 0.001);
            assertEquals(0, order.getIntValue("isComplete"));
        }
        // Orders are listed in the order they were made, Alipay first.
        assertEquals("alipay", orders.get(0).getString("channel"));
        assertEquals("wxpay", orders.get(1).getString("channel"));
    }

    /**
     * The newest payment is the last one in the list.
     */
    private static JSONObject last(List<JSONObject> payments) {
        return payments.get(payments.size() - 1);
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }
}
