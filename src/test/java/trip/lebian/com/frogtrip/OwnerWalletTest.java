/*
 * Drives the owner's money screens from start to finish. ownerDrawer brings a returning owner to
 * the home with the drawer open. Each test then taps through trips, wallet, withdrawal form,
 * Alipay binding or statement, and checks widget text in the screen dump and amounts in the stub
 * server. pullUp sets the refresh layout's loading-more flag directly, without a swipe gesture.
 * The last two tests skip the splash and open the wallet with start, so a login is all they need.
 * Different owners are used because each starts with a different profit: 356.5, 12.0 and 0.0.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.SettingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.BillDetailActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuPocketActivity;
import trip.lebian.com.frogtrip.activity.chezhu.DepositActivity;
import trip.lebian.com.frogtrip.activity.chezhu.TiXianResultActivity;
import trip.lebian.com.frogtrip.activity.zuche.XingChengDetailActivity;

/** The owner's earnings: the car's trips, the wallet, withdrawing to Alipay, the statement. */
public class OwnerWalletTest extends AppTest {

    /** The owner's home after a real login, with the drawer open. */
    private void ownerDrawer(String phone) throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(phone);
        // Closes the day's banner and opens the drawer, whose entries are tapped by their labels
        // afterwards.
        run("tap iv_ac_zuchemain_close", "tap iv_ac_chezhumain_icon", "wait 1");
    }

    /**
     * Each list screen used here has its list under swipe_target, so this counts the rows of
     * whichever screen is on top.
     */
    private int rows() {
        return ((RecyclerView) top().findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    /** The user pulls the list up to load more. */
    private String pullUp() throws Exception {
        ((SwipeToLoadLayout) top().findViewById(R.id.refresh_layout)).setLoadingMore(true);
        // The half-second wait lets the next page's request answer before the screen is read.
        return run("wait 0.5");
    }

    @Test
    public void carTripsArePagedAndAPaidTripShowsTheOwnersEarnings() throws Exception {
        ownerDrawer("13800000006");
        run("tap 我的行程");
        String trips = run("wait 0.5");
        // The first page holds 10 trips and this owner has 11, so one more pull brings exactly one
        // row.
        assertEquals(10, rows());
        assertTrue(trips, trips.contains("tv_item_rv_xingcheng_status AppCompatTextView \"已取消\""));
        // a cancelled trip (nothing paid) has no detail
        assertTrue(run("item swipe_target 0").contains("toast: 行程已取消"));
        pullUp();
        assertEquals(11, rows());
        // A pull past the last trip shows the end toast and adds nothing, so the count stays at
        // 11.
        assertTrue(pullUp().contains("toast: 没有更多了..."));
        assertEquals(11, rows());

        // Index 10 is the eleventh trip, the one the second page brought. It was paid, so it opens
        // a detail screen showing the owner's 15.4 share of the 22.00 fare.
        String detail = run("item swipe_target 10");
        assertEquals(XingChengDetailActivity.class, top().getClass());
        assertTrue(detail, detail.contains("tv_ac_xingchengdetail_shouyi AppCompatTextView \"您此单收益：15.4元\""));
        assertTrue(detail, detail.contains("tv_chezhu_xingshi AppCompatTextView \"22.00元\""));
    }

    @Test
    public void ownerWithdrawsEarningsToAlipayAndSeesThemInTheStatement() throws Exception {
        ownerDrawer("13800000003");
        String wallet = run("tap 我的钱包");
        assertEquals(CheZhuPocketActivity.class, top().getClass());
        // This owner starts with 356.5 earned.
        assertTrue(wallet, wallet.contains("tv_ac_chezhupocket_money AppCompatTextView \"356.5\""));

        // The withdraw-all button fills in the whole 356.5, and the Alipay field comes filled in
        // from the account on file.
        String form = run("tap tv_ac_chezhupocket_go", "tap 全部提现");
        assertTrue(form, form.contains("et_ac_tixian_number AppCompatEditText \"356.5\""));
        assertTrue(form, form.contains("et_ac_tixina_ali AppCompatEditText \"wang@example.com\""));
        // 400 is more than 356.5, so the form refuses it with a toast.
        assertTrue(run("type et_ac_tixian_number 400", "tap tv_ac_deposit_tixian").contains("toast: 您还没有这么多钱"));
        run("type et_ac_tixian_number 100.5", "tap tv_ac_deposit_tixian");
        assertEquals(TiXianResultActivity.class, top().getClass());
        // 356.5 − 100.5 = 256.0 on the server, checked while the result screen is still up.
        assertEquals(256.0, server.user("13800000003").getDoubleValue("profit"), 0.001);

        wallet = run("tap 完成");
        assertEquals(CheZhuPocketActivity.class, top().getClass());
        // Back on the wallet, the balance shown has also dropped to 256.0.
        assertTrue(wallet, wallet.contains("tv_ac_chezhupocket_money AppCompatTextView \"256.0\""));

        run("tap 明细");
        String bill = run("wait 0.5");
        assertEquals(BillDetailActivity.class, top().getClass());
        // Earnings rows carry a plus sign. Withdrawals on the second tab carry a minus sign and
        // two decimals, so the 100.5 withdrawn shows as -100.50.
        assertTrue(bill, bill.contains("tv_item_rv_pocket_money AppCompatTextView \"+43.68\""));
        bill = run("tap 提现明细", "wait 0.5");
        assertTrue(bill, bill.contains("tv_item_rv_pocket_money AppCompatTextView \"-100.50\""));
    }

    @Test
    public void ownerBindsAnAlipayAccountThatTheWithdrawalUses() throws Exception {
        ownerDrawer("13800000006");
        run("tap 设置", "tap rl_ac_set_ali");
        // Saving with an empty account field is refused before any request.
        assertTrue(run("tap tv_ac_ali_go").contains("toast: 账号不能为空哦"));
        run("type et_ac_ali qian@example.com", "tap tv_ac_ali_go");
        assertEquals(SettingActivity.class, top().getClass());
        // Saving goes back to settings and stores the account on the server.
        assertEquals("qian@example.com", server.user("13800000006").getString("alipayUser"));

        run("back", "tap 我的钱包");
        String form = run("tap tv_ac_chezhupocket_go");
        assertEquals(DepositActivity.class, top().getClass());
        // The withdrawal form fills in the newly bound account.
        assertTrue(form, form.contains("et_ac_tixina_ali AppCompatEditText \"qian@example.com\""));
        assertTrue(run("tap tv_ac_deposit_tixian").contains("toast: 提现金额不能为空"));
        // Typing nothing clears the account field, while the amount of 5 is valid, so only the
        // account check can fail.
        assertTrue(run("type et_ac_tixina_ali", "type et_ac_tixian_number 5", "tap tv_ac_deposit_tixian")
                .contains("toast: 支付宝账号不能为空"));
        // Profit is still 12.0: none of the refused attempts took any money.
        assertEquals(12.0, server.user("13800000006").getDoubleValue("profit"), 0.001);
    }

    @Test
    public void aLoneDecimalPointIsNoWithdrawalAmount() throws Exception {
        login("13800000006");
        run("start CheZhuPocketActivity", "tap tv_ac_chezhupocket_go");
        assertEquals(DepositActivity.class, top().getClass());
        // The account is filled in, so only the lone decimal point can cause the refusal.
        String shown = run("type et_ac_tixina_ali qian@example.com", "type et_ac_tixian_number .", "tap tv_ac_deposit_tixian");
        assertTrue(shown, shown.contains("toast: 请输入正确的提现金额"));
        assertEquals(DepositActivity.class, top().getClass());
        assertEquals(12.0, server.user("13800000006").getDoubleValue("profit"), 0.001);
    }

    @Test
    public void anOwnerWithNothingEarnedCannotWithdraw() throws Exception {
        login("13800000004");
        String wallet = run("start CheZhuPocketActivity");
        assertTrue(wallet, wallet.contains("tv_ac_chezhupocket_money AppCompatTextView \"0.0\""));
        // With 0.0 earned, the go button only shows a toast and the form never opens.
        assertTrue(run("tap tv_ac_chezhupocket_go").contains("toast: 没有可提现的金额"));
        assertEquals(CheZhuPocketActivity.class, top().getClass());
    }
}
