package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.zuche.HuiYuanActivity;
import trip.lebian.com.frogtrip.activity.zuche.HuiYuanShuoMingActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** The VIP centre: buying membership (left unpaid here), the expiry and the explanation. */
public class VipTest extends AppTest {

    static final String RIDER = LongHireTest.RIDER;

    @Test
    public void buyingVipByAlipayOrWechatCreatesAnOrderThatStaysUnpaid() throws Exception {
        login(RIDER);
        run("start HuiYuanActivity", "tap tv_ac_huiyuan_pay");
        assertTrue(untilToast("tap ll_ali", "tap tv_pay_sure").contains("toast: 支付失败"));
        JSONObject alipay = server.lastPayment(RIDER);
        assertEquals("vip", alipay.getString("kind"));
        assertEquals("alipay", alipay.getString("channel"));
        assertEquals(99.0, alipay.getDoubleValue("realPayAmount"), 0.001);
        assertEquals(0, alipay.getIntValue("isComplete"));

        run("tap tv_ac_huiyuan_pay");
        assertTrue(run("tap ll_wx", "tap tv_pay_sure").contains("toast: 当前微信版本不支持支付"));
        assertEquals("wxpay", server.lastPayment(RIDER).getString("channel"));
        assertFalse(alipay.getString("paymentNo").equals(server.lastPayment(RIDER).getString("paymentNo")));
        assertEquals(HuiYuanActivity.class, top().getClass());
        assertNull(server.user(RIDER).get("vip"));
        assertEquals("", SharedPrefs.getUser(context()).getVipTime());
    }

    @Test
    public void expiredLoginIsRenewedBeforeTheOrderIsAsked() throws Exception {
        login(RIDER);
        String token = SharedPrefs.getUser(context()).getToken();
        SharedPrefs.saveString(context(), "expiration", "1");
        run("start HuiYuanActivity", "tap tv_ac_huiyuan_pay");
        untilToast("tap ll_ali", "tap tv_pay_sure");
        assertEquals("vip", server.lastPayment(RIDER).getString("kind"));
        assertFalse(token.equals(SharedPrefs.getUser(context()).getToken()));
        assertTrue(Long.parseLong(SharedPrefs.getUser(context()).getExpiration()) > System.currentTimeMillis());
    }

    @Test
    public void vipCentreShowsTheStoredExpiryAndTheExplanation() throws Exception {
        SharedPrefs.saveString(context(), "vipTime", "2029-06-30");   // what a paid membership stores
        assertTrue(run("start HuiYuan2Activity").contains("2029-06-30 到期"));
        String about = run("tap 会员说明");
        assertEquals(HuiYuanShuoMingActivity.class, top().getClass());
        assertTrue(about, about.contains("会员费用一经支付不予退还"));
    }
}
