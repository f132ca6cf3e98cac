package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * For tests only: the payment provider (Alipay or WeChat, not here) telling the backend replacement
 * that a payment ordered through it was paid.
 */
public final class PaymentGateway {

    private PaymentGateway() {
    }

    /** Marks the pending Alipay/WeChat payment paid and lets it take effect; false when no such payment waits. */
    public static boolean confirm(BackendServer server, String paymentNo) {
        synchronized (server.state) {
            JSONObject p = server.state.payments.get(paymentNo);
            if (p == null || p.getIntValue("isComplete") == 1 || p.getString("channel") == null) {
                return false;
            }
            p.put("isComplete", 1);
            server.state.paid(p);
            return true;
        }
    }
}
