/*
 * Pays a finished trip in each way the pay screen offers, building on TripSteps' startTrip and
 * endTrip, which leave the app on the pay screen with the trip unpaid at status 3. A successful
 * payment moves the trip to status 4 and returns to the rider home. A refused or cancelled payment
 * leaves the screen, the balance and the status as they were. With no WeChat app present,
 * wechatAnswers hands the pay entry screen a response bundle the way WeChat would deliver it.
 * PaymentGateway.confirm settles the payment on the stub side before the paid answer arrives.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import stubserver.PaymentGateway;
import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.zuche.PayMenoyActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.wxapi.WXPayEntryActivity;

/** Paying the trip's bill: wallet balance, Alipay, WeChat, and the bill of an unpaid trip. */
public class PayTest extends TripSteps {

    @Test
    public void walletBalancePaysTheBillAndGoesHome() throws Exception {
        startTrip(RIDER);
        endTrip();
        String home = run("tap ll_ac_pay_yue", "tap tv_ac_pay");
        assertTrue(home, home.contains("toast: 支付成功"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertTrue(home.contains("tv_ac_main_go AppCompatTextView \"立即用车\""));
        // 5.5 time + 6.6 distance + 10 insurance = 22.1, less the 5.0 coupon = 17.1, which leaves
        // 182.9 of the 200.
        assertEquals(200.0 - 17.1, server.user(RIDER).getDoubleValue("balance"), 0.001);
        assertEquals(4, lastTrip(RIDER).getIntValue("tripStatus"));
    }

    @Test
    public void walletShortOfTheAmountIsRefusedWith600() throws Exception {
        String rider = "13800000007";   // 0.5元 in the wallet, no coupon
        startTrip(rider);
        // With no coupon the full 22.1 is due, against 0.5 in the wallet.
        assertTrue(endTrip().contains("tv_ac_pay_numberdd AppCompatTextView \"22.1元\""));
        String after = run("tap ll_ac_pay_yue", "tap tv_ac_pay");
        assertTrue(after, after.contains("toast: 余额不足，请充值或选择其他支付方式"));
        assertEquals(PayMenoyActivity.class, top().getClass());
        // The refusal moves no money and leaves the trip at 3.
        assertEquals(0.5, server.user(rider).getDoubleValue("balance"), 0.001);
        assertEquals(3, lastTrip(rider).getIntValue("tripStatus"));
    }

    @Test
    public void alipayAndWechatLeaveTheTripUnpaidUntilWechatAnswersPaid() throws Exception {
        startTrip(RIDER);
        endTrip();
        // Alipay is chosen at first; its gateway answers unpaid
        assertTrue(run("tap tv_ac_pay").contains("toast: 支付失败"));
        assertEquals(PayMenoyActivity.class, top().getClass());
        // there is no WeChat app to take the request
        assertFalse(run("tap ll_ac_pay_wx", "tap tv_ac_pay").contains("toast:"));
        // The paymentNo read here is the one the gateway confirms further down.
        JSONObject trip = lastTrip(RIDER);
        assertEquals(3, trip.getIntValue("tripStatus"));

        // -2 means cancelled: the pay screen stays and the trip stays unpaid.
        assertTrue(wechatAnswers(-2).contains("toast: 支付已取消"));
        assertEquals(PayMenoyActivity.class, top().getClass());

        // Sends the WeChat request again, with WeChat still selected, before the gateway settles
        // it.
        run("tap tv_ac_pay");
        // The payment is settled on the gateway first, so the server already counts it as paid
        // when the paid answer comes in.
        assertTrue(PaymentGateway.confirm(server, trip.getString("paymentNo")));
        assertTrue(wechatAnswers(0).contains("toast: 支付成功"));
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        assertEquals(4, lastTrip(RIDER).getIntValue("tripStatus"));
    }

    @Test
    public void unpaidTripOpensItsBillFromTheServerWhenTheAppStartsAgain() throws Exception {
        startTrip(RIDER);
        endTrip();
        // Back leaves the bill unpaid. The relaunch below must find it from the server, not from
        // the screen left behind.
        run("back");
        host.launch(LoadingActivity.class);
        String bill = run("wait 2.5");
        assertEquals(PayMenoyActivity.class, top().getClass());
        // The same 17.1 as paying at once: the time, distance and insurance parts add up to 22.1,
        // less the 5.0 coupon.
        assertTrue(bill, bill.contains("tv_ac_pay_numberdd AppCompatTextView \"17.1元\""));
        assertTrue(bill.contains("tv_ac_pay_shichang_money AppCompatTextView \"5.5元\""));
        assertTrue(bill.contains("tv_ac_pay_licheng_money AppCompatTextView \"6.6元\""));
        assertTrue(bill.contains("tv_ac_pay_baoxian_money AppCompatTextView \"10元\""));
        assertTrue(bill.contains("tv_ac_pay_youhui_money AppCompatTextView \"5.0元\""));
        assertTrue(run("tap ll_ac_pay_yue", "tap tv_ac_pay").contains("toast: 支付成功"));
        assertEquals(4, lastTrip(RIDER).getIntValue("tripStatus"));
    }

    /**
     * WeChat comes back to the app with its answer to the payment (errCode 0 paid, -2 cancelled),
     * signed the way the SDK checks it.
     */
    private String wechatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        // Writes the response fields, including the command type checked below, into the bundle.
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        answer.putString("_mmessage_content", content);
        answer.putInt("_mmessage_sdkVersion", sdkVersion);
        answer.putString("_mmessage_appPackage", "com.tencent.mm");
        answer.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Makes sure the bundle is tagged as a pay response before it is sent.
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, answer.getInt("_wxapi_command_type"));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        context().startActivity(new Intent(context(), WXPayEntryActivity.class).putExtras(answer)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // A zero wait only runs the pending work and returns the screen, with whatever toast the
        // answer produced.
        return run("wait 0");
    }
}
