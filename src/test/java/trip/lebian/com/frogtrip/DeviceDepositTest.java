/*
 * Checks the car owner's 300 hardware deposit on ChezhuYajinActivity for three owners. The first
 * is approved but unpaid and is prompted from the home. The second has paid and refunds the
 * deposit, and the third's car is shared, so the refund is refused. Each test asserts both the
 * button text on the screen and the deviceDeposit the test server holds.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.ChezhuYajinActivity;

/** The hardware deposit: paid through Alipay or WeChat (both unpaid here), refunded from the wallet. */
public class DeviceDepositTest extends AppTest {

    @Test
    public void approvedOwnerIsPromptedToPayAndBothPaymentsStayUnpaid() throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login("13800000004");
        // The prompt shows on the owner home right after login, and 去交押金 leads to the deposit
        // screen.
        String home = run("show");
        assertTrue(home, home.contains("您的资料已审核通过，可交押金共享爱车啦！"));
        String deposit = run("tap 去交押金");
        assertEquals(ChezhuYajinActivity.class, top().getClass());
        assertTrue(deposit, deposit.contains("tv_detail AppCompatTextView \"硬件押金300.0元\""));
        assertTrue(deposit, deposit.contains("tv_ac_chezhupocket_go AppCompatTextView \"交押金\""));

        // the Alipay stand-in answers unpaid; WeChat is not installed
        assertTrue(run("tap 交押金", "tap 支付宝支付").contains("toast: 支付失败"));
        assertTrue(run("tap 交押金", "tap 微信支付").contains("toast: 当前微信版本不支持支付"));
        // Neither attempt paid, so the server still holds no hardware deposit.
        assertEquals(0.0, server.user("13800000004").getDoubleValue("deviceDeposit"), 0.001);
        assertTrue(run("show").contains("tv_ac_chezhupocket_go AppCompatTextView \"交押金\""));
    }

    @Test
    public void ownerRefundsTheDepositFromTheWallet() throws Exception {
        login("13800000003");
        run("start CheZhuPocketActivity");
        String deposit = run("tap rl_ac_pocket_yajin");
        assertEquals(ChezhuYajinActivity.class, top().getClass());
        assertTrue(deposit, deposit.contains("tv_ac_chezhupocket_money AppCompatTextView \"300.0\""));
        // The refund has to be confirmed in a dialog through tv_dialog_tuiyajin_yes.
        String done = run("tap 退押金", "tap tv_dialog_tuiyajin_yes");
        assertTrue(done, done.contains("toast: 信息已提交，我们会尽快安排工作人员拆除硬件并退款"));
        // After the refund, the same button offers to pay again.
        assertTrue(done, done.contains("tv_ac_chezhupocket_go AppCompatTextView \"交押金\""));
        assertEquals(0.0, server.user("13800000003").getDoubleValue("deviceDeposit"), 0.001);
    }

    @Test
    public void refundIsRefusedWhileTheCarIsShared() throws Exception {
        login("13800000005");
        run("start ChezhuYajinActivity");
        String refused = run("tap 退押金", "tap tv_dialog_tuiyajin_yes");
        assertTrue(refused, refused.contains("toast: 请先结束共享"));
        // The refusal leaves the screen as it was, with the button still offering the refund.
        assertTrue(refused, refused.contains("tv_ac_chezhupocket_go AppCompatTextView \"退押金\""));
        assertEquals(300.0, server.user("13800000005").getDoubleValue("deviceDeposit"), 0.001);
    }
}
