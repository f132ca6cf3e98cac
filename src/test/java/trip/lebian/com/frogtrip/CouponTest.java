/*
 * Exercises the coupon screen against the test server: the list with its empty placeholder, and
 * redeeming codes typed into et_ac_youhuiquan. One rider starts with no coupons and the other with
 * a single seeded coupon. Counts after each redemption are checked against those starting points.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

/** Coupons: the list, and redeeming a code. */
public class CouponTest extends AppTest {

    @Test
    public void redeemedCodeJoinsAnEmptyList() throws Exception {
        returningUser("1");
        login("13800000009");
        run("start YouHuiQuanActivity", "wait 1");
        assertEquals(View.VISIBLE, top().findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, coupons().getAdapter().getItemCount());

        // The server answers zhe8 with a coupon shown as 八折优惠券 at 8.0折.
        run("type et_ac_youhuiquan zhe8", "tap 兑换");
        String shown = run("wait 1");
        assertEquals(1, coupons().getAdapter().getItemCount());
        assertTrue(shown, shown.contains("\"八折优惠券\"") && shown.contains("\"8.0折\""));
        assertEquals(View.GONE, top().findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void emptyUnknownAndUsedCodesAreRefused() throws Exception {
        returningUser("1");
        login("13800000001");
        run("start YouHuiQuanActivity", "wait 1");
        assertEquals(1, coupons().getAdapter().getItemCount());   // the seeded 注册礼券

        // An empty code opens a dialog instead of a toast, and it must be closed with 我知道了 before
        // the next tap.
        String shown = run("tap 兑换");
        assertTrue(shown, shown.contains("请输入优惠券兑换码"));
        run("tap 我知道了");

        shown = run("type et_ac_youhuiquan BOGUS1", "tap 兑换");
        assertTrue(shown, shown.contains("toast: 兑换码无效"));

        run("type et_ac_youhuiquan NEW10", "tap 兑换", "wait 1");
        assertEquals(2, coupons().getAdapter().getItemCount());
        // The field still holds NEW10, so this tap redeems the same code a second time.
        shown = run("tap 兑换");
        assertTrue(shown, shown.contains("toast: 该兑换码已使用"));
        run("wait 1");
        assertEquals(2, coupons().getAdapter().getItemCount());
    }

    /**
     * The coupon list is the swipe layout's swipe_target.
     */
    private RecyclerView coupons() {
        return (RecyclerView) top().findViewById(R.id.swipe_target);
    }
}
