/*
 * Books cars for whole days or months through the car list, the order screen, the time pickers and
 * the pay sheet, then checks the payments the backend records. The app's payment is left
 * incomplete and is finished with PaymentGateway.confirm, after which the order list and detail
 * screens are used to cancel or renew. Prices are charged per started day or month, and a renewal
 * charges only the units beyond those already paid. Every picked time falls in January of next
 * year.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.Calendar;

import stubserver.PaymentGateway;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.zuche.NewOrderActivity;
import trip.lebian.com.frogtrip.activity.zuche.OrderDetailActivity;
import trip.lebian.com.frogtrip.activity.zuche.ReletActivity;

/** Long-term rental by the day or month: book, pay, the order list, cancel and renew. */
public class LongHireTest extends AppTest {

    static final String RIDER = "13800000001";
    /** Next year, so every picked time is well after the 3-hour lead the pickers ask for. */
    static final int Y = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /** Opens the time picker behind the row, turns its wheels to "M-D H:00" of next year and confirms. */
    String pick(String row, int month, int day, int hour) throws Exception {
        // Each wheel is set by value and the minutes to 0, so a pick lands exactly on the hour.
        // The returned screen shows the recalculated duration and price.
        return run("tap " + row, "type 年 " + Y, "type 月 " + month, "type 日 " + day, "type 时 " + hour, "type 分 0", "tap 确定");
    }

    /** From the car list of that rent type (1 day, 2 month) to the order screen of its first car. */
    String orderFirstCar(int time) throws Exception {
        run("start AllCarActivity time=" + time, "wait 1", "item swipe_target 0");
        return run("tap 立即预订");
    }

    /** Books the first daily car from day d1 10:00 to day d2 at hour h2 in January, pays by Alipay (unpaid). */
    JSONObject bookDaily(int d1, int d2, int h2) throws Exception {
        login(RIDER);
        orderFirstCar(1);
        pick("yongche", 1, d1, 10);
        pick("huanche", 1, d2, h2);
        // The pay sheet ends in a failure toast, as the first test checks, so the payment stays
        // incomplete and is returned for the caller to confirm.
        untilToast("tap tv_ac_sureorder_tijiao", "tap ll_ali", "tap tv_pay_sure");
        return server.lastPayment(RIDER);
    }

    String openFirstOrder() throws Exception {
        run("start NewOrderActivity", "wait 1");
        // Orders are listed newest first, so item 0 is the order just booked.
        return run("item swipe_target 0");
    }

    @Test
    public void dailyCarIsBookedRoundingUpToWholeDaysAndListedOncePaid() throws Exception {
        String list = run("start AllCarActivity time=1", "wait 1");
        assertTrue(list, list.contains("全部日租") && list.contains("¥260/日") && list.contains("¥220/日"));
        String detail = run("item swipe_target 0");
        assertTrue(detail, detail.contains("京C·L0001") && detail.contains("2.0T 自动挡"));
        // Booking needs a login: the tap is refused with a toast and leads to the login screen.
        assertTrue(run("tap 立即预订").contains("toast: 亲，您还没有登录呦"));
        assertEquals(LoginActivity.class, top().getClass());

        login(RIDER);
        String order = orderFirstCar(1);
        assertTrue(order, order.contains("用车地址：北京市朝阳区建国路88号"));
        pick("yongche", 1, 1, 10);
        // 10:00 on the 1st to 22:00 on the 4th is 3 days 12 hours, rounded up to 4 days: 260 × 4 =
        // 1040.0.
        order = pick("huanche", 1, 4, 22);   // 3 days 12 hours
        assertTrue(order, order.contains("用车时长：4天") && order.contains("¥260x4天") && order.contains("¥1040.0"));
        assertTrue(untilToast("tap tv_ac_sureorder_tijiao", "tap ll_ali", "tap tv_pay_sure").contains("toast: 支付失败"));
        JSONObject payment = server.lastPayment(RIDER);
        assertEquals("longHire", payment.getString("kind"));
        assertEquals(1040.0, payment.getDoubleValue("realPayAmount"), 0.001);
        assertEquals("alipay", payment.getString("channel"));
        // isComplete is 0 because the Alipay sheet failed; the order is paid only once the gateway
        // confirms it.
        assertEquals(0, payment.getIntValue("isComplete"));

        assertTrue(PaymentGateway.confirm(server, payment.getString("paymentNo")));
        String orders = run("start NewOrderActivity", "wait 1");
        // Once confirmed, the list shows the order with its amount and its booked period.
        assertTrue(orders, orders.contains("¥1040.0") && orders.contains(Y + "-01-01 10:00 至 " + Y + "-01-04 22:00"));
    }

    @Test
    public void monthlyCarCountsStartedMonthsAndItsRenewalChargesTheAddedMonths() throws Exception {
        String list = run("start AllCarActivity time=2", "wait 1");
        assertTrue(list, list.contains("全部月租") && list.contains("¥2800/月") && !list.contains("/日"));
        login(RIDER);
        orderFirstCar(2);
        pick("yongche", 1, 1, 10);
        String order = pick("huanche", 2, 15, 10);   // 45 days
        // January 1 to February 15 is 45 days, which starts a second month, so the price is 2 ×
        // 2800 = 5600.0.
        assertTrue(order, order.contains("用车时长：2个月") && order.contains("¥5600.0"));
        run("tap tv_ac_sureorder_tijiao", "tap ll_wx", "tap tv_pay_sure");
        JSONObject payment = server.lastPayment(RIDER);
        assertEquals("wxpay", payment.getString("channel"));
        assertEquals(5600.0, payment.getDoubleValue("realPayAmount"), 0.001);
        PaymentGateway.confirm(server, payment.getString("paymentNo"));

        openFirstOrder();
        run("tap 续租");
        String relet = pick("huanche", 4, 10, 10);   // 99 days from the start: 4 months, 2 of them new
        assertTrue(relet, relet.contains("用车时长：4个月") && relet.contains("¥2800x4个月") && relet.contains("¥11200.0"));
        // The relet screen charges only the new months: 11200.0 for 4 months less the 5600.0
        // already paid.
        assertTrue(relet, relet.contains("tv_totlemoney AppCompatTextView \"¥5600.0\""));
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("选择支付方式"));
        assertEquals("renewal", server.lastPayment(RIDER).getString("kind"));
        assertEquals(5600.0, server.lastPayment(RIDER).getDoubleValue("realPayAmount"), 0.001);
        // Closing the pay sheet leaves the renewal payment created but unpaid and returns to the
        // order detail.
        run("tap iv_pay_close");   // not paying now closes the renewal screen
        assertEquals(OrderDetailActivity.class, top().getClass());
    }

    @Test
    public void paidOrderIsCancelledFromItsDetailAndRefundedToTheBalance() throws Exception {
        PaymentGateway.confirm(server, bookDaily(1, 4, 10).getString("paymentNo"));
        String detail = openFirstOrder();
        assertTrue(detail, detail.contains("用车人：张明") && detail.contains("用车时长：3天") && detail.contains("取消订单"));
        run("tap 取消订单");
        assertTrue(run("tap 确定取消").contains("toast: 订单已取消"));
        assertEquals(NewOrderActivity.class, top().getClass());
        // The expected balance is 200.0 plus the 780.0 paid for exactly 3 days (1-01 10:00 to 1-04
        // 10:00) at 260.
        assertEquals(200.0 + 780.0, server.user(RIDER).getDoubleValue("balance"), 0.001);
        assertTrue(run("item swipe_target 0").contains("已取消"));
    }

    @Test
    public void renewalChargesTheAddedDaysAndExtendsTheOrderOncePaid() throws Exception {
        PaymentGateway.confirm(server, bookDaily(1, 4, 10).getString("paymentNo"));
        openFirstOrder();
        run("tap 续租");
        assertEquals(ReletActivity.class, top().getClass());
        String paymentNo = server.lastPayment(RIDER).getString("paymentNo");
        // Confirming the picker untouched keeps the end at the order's current end, which the app
        // refuses as a renewal, and no new payment is created.
        run("tap huanche", "tap 确定");   // the picker starts at the order's end
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("toast: 续租时间有误"));
        assertEquals(paymentNo, server.lastPayment(RIDER).getString("paymentNo"));

        String relet = pick("huanche", 1, 6, 22);
        // 1-01 10:00 to 1-06 22:00 is 5 days 12 hours, so 6 days and 1560.0 in total, of which
        // 780.0 is due for the 3 new days.
        assertTrue(relet, relet.contains("用车时长：6天") && relet.contains("¥1560.0") && relet.contains("\"¥780.0\""));
        assertTrue(untilToast("tap tv_ac_sureorder_tijiao", "tap ll_ali", "tap tv_pay_sure").contains("toast: 支付失败"));
        JSONObject renewal = server.lastPayment(RIDER);
        assertEquals("renewal", renewal.getString("kind"));
        assertEquals(780.0, renewal.getDoubleValue("realPayAmount"), 0.001);
        String orders = run("start NewOrderActivity", "wait 1");
        // Until the renewal is paid, the order still ends at 1-04 10:00.
        assertTrue(orders, orders.contains(Y + "-01-04 10:00"));   // extended only once paid
        PaymentGateway.confirm(server, renewal.getString("paymentNo"));
        orders = run("start NewOrderActivity", "wait 1");
        assertTrue(orders, orders.contains("¥1560.0") && orders.contains(Y + "-01-01 10:00 至 " + Y + "-01-06 22:00"));
    }

    @Test
    public void renewalWithinTheDaysAlreadyPaidNeedsNoPayment() throws Exception {
        // 3 days 2 hours are charged as 4 days, so ending at 22:00 on the 4th stays within what
        // was paid and needs no new payment number.
        PaymentGateway.confirm(server, bookDaily(1, 4, 12).getString("paymentNo"));   // 3 days 2 hours: 4 days paid
        String paymentNo = server.lastPayment(RIDER).getString("paymentNo");
        openFirstOrder();
        run("tap 续租");
        pick("huanche", 1, 4, 22);
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("toast: 续约成功"));
        assertEquals(OrderDetailActivity.class, top().getClass());
        assertEquals(paymentNo, server.lastPayment(RIDER).getString("paymentNo"));
        assertTrue(run("start NewOrderActivity", "wait 1").contains(Y + "-01-04 22:00"));
    }

    @Test
    public void orderInUseCanOnlyBeRenewed() throws Exception {
        PaymentGateway.confirm(server, bookDaily(1, 4, 10).getString("paymentNo"));
        Calendar start = Calendar.getInstance();
        start.set(Y, Calendar.JANUARY, 1, 11, 0);
        // Moves the server's clock forward by the time from now to 11:00 on 1-01, an hour into the
        // booked period, so the order is in use.
        server.advanceClock(start.getTimeInMillis() - System.currentTimeMillis());
        login(RIDER);   // the server's clock moved past the token's life
        String detail = openFirstOrder();
        assertFalse(detail, detail.contains("取消订单"));
        assertTrue(detail, detail.contains("tv_ac_orderdetail_status AppCompatTextView \"续租\""));
        run("tap tv_ac_orderdetail_status");
        assertEquals(ReletActivity.class, top().getClass());
    }

    @Test
    public void bookingRefusesAnEndBeforeTheStartAndATakenPeriodUntilAnUnpaidOrderLapses() throws Exception {
        login(RIDER);
        orderFirstCar(1);
        // The start is set to the 5th while the end keeps its default a few hours from now, so the
        // end lies before the start.
        pick("yongche", 1, 5, 10);   // the end stays at its default, hours from now
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("toast: 用车时间有误"));
        assertNull(server.lastPayment(RIDER));

        pick("huanche", 1, 8, 10);
        untilToast("tap tv_ac_sureorder_tijiao", "tap ll_ali", "tap tv_pay_sure");   // unpaid, it holds the car for 5 minutes
        String first = server.lastPayment(RIDER).getString("paymentNo");
        pick("yongche", 1, 7, 10);
        pick("huanche", 1, 9, 10);
        // The first unpaid order holds 1-05 to 1-08, which overlaps the new 1-07 to 1-09.
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("toast: 该时间段车辆已被预订"));

        // Six minutes, one more than the hold, lets the unpaid order lapse, so the same request
        // now goes to payment with a new payment number.
        server.advanceClock(6 * 60 * 1000L);
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("选择支付方式"));
        assertFalse(first.equals(server.lastPayment(RIDER).getString("paymentNo")));
        run("tap iv_pay_close");
        run("start NewOrderActivity", "wait 1");
        assertTrue(run("item swipe_target 1").contains("已取消"));   // the older, lapsed order
    }
}
