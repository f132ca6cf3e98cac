/*
 * Tests wallet top-up: choosing a package in RechargeActivity, picking a payment channel, and
 * checking that the server stores an unpaid order for the package's amount while the balance stays
 * put. The balance changes only once PaymentGateway.confirm settles the order by its paymentNo;
 * reopening MyPocketActivity then shows the new total. Helpers read the newest payment record and
 * the text of a view on the top activity.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import stubserver.PaymentGateway;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.activity.zuche.MyPocketActivity;
import trip.lebian.com.frogtrip.activity.zuche.RechargeActivity;
import trip.lebian.com.frogtrip.base.BaseURL;

/** Topping up the wallet: a package, then Alipay or WeChat; the order stays unpaid until the gateway settles it. */
public class TopUpTest extends AppTest {

    private static final String RIDER = "13800000001";

    @Test
    public void alipayTopUpStaysUnpaidUntilTheGatewaySettlesIt() throws Exception {
        returningUser("1");
        login(RIDER);
        // Opened by a script command, so no home or loading screen is involved.
        run("start MyPocketActivity", "tap tv_ac_recharge_chongzhi", "tap 500元");
        assertEquals(RechargeActivity.class, top().getClass());
        assertEquals("500元", text(R.id.tv_ac_recharge_base));
        // The 500元 package shows a 600元 total, so the shown total is 100 above the base.
        assertEquals("600元", text(R.id.tv_ac_recharge_zong));

        run("tap 立即充值");
        // runUntil keeps running until the transcript shows a toast. The Alipay attempt ends in
        // failure here, yet the order is already stored.
        String shown = runUntil("tap 支付宝支付", "toast:");
        assertTrue(shown, shown.contains("toast: 支付失败"));
        JSONObject order = last(server.payments(RIDER));
        assertEquals("recharge", order.getString("kind"));
        assertEquals("alipay", order.getString("channel"));
        // The order carries the 500 base, not the 600 total shown.
        assertEquals(500.0, order.getDoubleValue("realPayAmount"), 0.001);
        // isComplete 0: the order is not settled yet.
        assertEquals(0, order.getIntValue("isComplete"));

        run("back");
        assertEquals(MyPocketActivity.class, top().getClass());
        // Still the starting 200.0 after the failed payment.
        assertEquals("200.0", text(R.id.tv_ac_pocket_account));

        // the gateway confirms later; the wallet opened again shows the money
        assertTrue(PaymentGateway.confirm(server, order.getString("paymentNo")));
        // Leaving and starting the wallet again reloads the balance: 200 plus the 500 paid gives
        // 700.0.
        run("back", "start MyPocketActivity");
        assertEquals("700.0", text(R.id.tv_ac_pocket_account));
    }

    @Test
    public void weChatTopUpOrdersTheChosenAmountButThereIsNoWeChatToPayWith() throws Exception {
        returningUser("1");
        login(RIDER);
        run("start RechargeActivity", "tap 立即充值");
        String shown = run("tap 微信支付");
        assertTrue(shown, shown.contains("toast: 当前微信版本不支持支付"));
        JSONObject order = last(server.payments(RIDER));
        assertEquals("wxpay", order.getString("channel"));
        // No package was tapped, so the preselected 100 is ordered.
        assertEquals(100.0, order.getDoubleValue("realPayAmount"), 0.001);
        assertEquals(0, order.getIntValue("isComplete"));
        // The server balance stays 200 because the WeChat order was never settled.
        assertEquals(200.0, server.user(RIDER).getDoubleValue("balance"), 0.001);
    }

    @Test
    public void deselectingThePreselectedAmountLeavesNothingToPay() throws Exception {
        returningUser("1");
        login(RIDER);
        // Counted first so the check below proves no order was created, rather than inspecting
        // one.
        int before = server.payments(RIDER).size();
        // Tapping the preselected 100 package toggles it off, leaving no amount chosen.
        String shown = run("start RechargeActivity", "tap tv_ac_recharge100", "tap 立即充值");
        assertTrue(shown, shown.contains("toast: 请选择充值金额"));
        // The channel choice never appears, so the missing amount is caught before payment starts.
        assertTrue(shown, !shown.contains("微信支付"));
        assertEquals(before, server.payments(RIDER).size());
        assertEquals("", text(R.id.tv_ac_recharge_base));
        // Both the base and total fields empty when the package is deselected.
        assertEquals("", text(R.id.tv_ac_recharge_zong));
    }

    @Test
    public void termsLinkOpensTheRechargeAgreement() throws Exception {
        returningUser("1");
        login(RIDER);
        run("start RechargeActivity", "tap tv_ac_recharge_detail");
        assertEquals(WebActivity.class, top().getClass());
        // Only the intent's url extra is checked; the page itself is not fetched.
        assertEquals(BaseURL.BASE_URL + "/static/termsOfService/Recharge.html", top().getIntent().getStringExtra("url"));
    }

    /**
     * The newest payment is the last in the list; an empty list would throw.
     */
    private static JSONObject last(List<JSONObject> payments) {
        return payments.get(payments.size() - 1);
    }

    /**
     * Reads from whichever activity is on top, so the id must belong to that screen.
     */
    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }
}
