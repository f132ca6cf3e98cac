package trip.lebian.com.frogtrip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.After;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/** The rider's steps that the trip, payment, history and fault tests go through. */
abstract class TripSteps extends AppTest {

    static final String RIDER = "13800000001";

    /**
     * Where the seed's car C5 (京A·F2001: 0.5元/min, 1.5元/km, insurance 10元) stands, in the map's
     * coordinates; its return point is the same spot.
     */
    static final LatLng CAR = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
            .coord(new LatLng(39.9098, 116.3875)).convert();

    @After
    public void phoneBackToDefaultLocation() {
        System.clearProperty("frogtrip.location");
    }

    /** The phone's position from now on (the location stand-in reads it for each fix). */
    void standAt(double lat, double lng) {
        System.setProperty("frogtrip.location", lat + "," + lng);
    }

    /** A returning rider at the car opens the app, logs in and reserves the nearest car (C5). */
    void reserve(String phone) throws Exception {
        standAt(CAR.latitude, CAR.longitude);
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(phone);
        run("tap tv_ac_main_go", "tap iv_circle", "tap tv_dialog_dingche_ok");
    }

    /** Reserves, then 扫码用车: four photos, uploaded, and the car unlocks; the home shows the trip. */
    String startTrip(String phone) throws Exception {
        reserve(phone);
        run("tap tv_item_yuyue_saoma");
        photos();
        return run("tap tv_ac_uploadimg_up");
    }

    /** The four sides of the car, each taken with the camera. */
    void photos() throws Exception {
        for (String side : new String[]{"qian", "hou", "left", "right"}) {
            run("tap iv_ac_uploadimg_" + side);
        }
    }

    /** Ten minutes later the car is returned where it was taken, with four photos: the bill shows. */
    String endTrip() throws Exception {
        server.advanceClock(10 * 60000);
        run("tap tv_ac_zuchemai_end");
        photos();
        return run("tap tv_ac_uploadimg_up");
    }

    /** The rider's latest trip as the backend holds it. */
    JSONObject lastTrip(String phone) {
        return server.trips(phone).get(0);
    }

    /** A call to the backend from the rider's other device (same login). */
    JSONObject api(String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url(server.url() + pathAndQuery)
                .header("Authorization", "Bearer " + SharedPrefs.getUser(context()).getToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }
}
