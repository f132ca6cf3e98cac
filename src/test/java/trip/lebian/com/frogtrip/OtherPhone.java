package trip.lebian.com.frogtrip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.BackendServer;

/** Someone else's phone (a rider) calling the backend replacement: logged in by SMS code, answers as {code, message, data}. */
final class OtherPhone {

    private final BackendServer server;
    private final String phone;
    private String token;

    OtherPhone(BackendServer server, String phone) throws Exception {
        this.server = server;
        this.phone = phone;
        login();
    }

    private void login() throws Exception {
        call("/rest/api/smsCode?phone=" + phone, null);
        String code = server.smsCode(phone);
        String sms = Base64.getEncoder().encodeToString((phone + ":" + code).getBytes(StandardCharsets.UTF_8));
        token = call("/rest/oauth/token", "SMS " + sms).getJSONObject("data").getJSONObject("accessToken").getString("value");
    }

    /** GET path?query with this phone's token. */
    JSONObject get(String pathAndQuery) throws Exception {
        return call(pathAndQuery, "Bearer " + token);
    }

    private JSONObject call(String pathAndQuery, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A rider reserves the car; returns the trip. */
    JSONObject reserve(String carId) throws Exception {
        return get("/rest/api/vehicles/reserved?carId=" + carId).getJSONObject("data").getJSONObject("trip");
    }

    /**
     * A rider's whole trip in the car: reserve, unlock, drive for the given time, return it at its return point, pay from
     * the balance. Returns the finished trip as the rider's trip list has it.
     */
    JSONObject drive(String carId, long ms) throws Exception {
        JSONObject trip = reserve(carId);
        String id = trip.getString("id");
        get("/rest/api/vehicles/unlock?tripId=" + id + "&code=" + trip.getString("unlockCode"));
        server.advanceClock(ms);
        login();   // the session has run out meanwhile
        JSONObject payment = get("/rest/api/vehicles/stopTrip?tripId=" + id).getJSONObject("data").getJSONObject("payment");
        if (payment != null) {
            get("/rest/api/accountPay/order?paymentNo=" + payment.getString("paymentNo"));
        }
        return get("/rest/api/vehicles/pageTrip?pageNo=1&pageSize=1").getJSONObject("data").getJSONObject("page").getJSONArray("data").getJSONObject(0);
    }
}
