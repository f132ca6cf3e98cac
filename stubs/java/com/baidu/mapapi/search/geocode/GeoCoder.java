/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): reverse geocoding. There is
 * no map service; the answer is worked out from the coordinates: the address is the position written out
 * ("北纬39.9151 东经116.4040"), and the nearby points of interest are five points 100 to 500 m away in
 * different directions, named by direction and distance. The result goes to the listener set at the time
 * of delivery, on the main looper, unless the GeoCoder was destroyed.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private static final double EARTH_RADIUS = 6378137.0;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = reverseGeoCode(option.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static ReverseGeoCodeResult reverseGeoCode(LatLng location) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.address = describe(location);
        List<PoiInfo> pois = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            double bearing = i * 72;
            int distance = 100 * (i + 1);
            PoiInfo poi = new PoiInfo();
            poi.location = offset(location, bearing, distance);
            poi.name = String.format(Locale.US, "%s方向%d米", DIRECTIONS[(int) Math.round(bearing / 45) % 8], distance);
            poi.address = describe(poi.location);
            pois.add(poi);
        }
        result.poiList = pois;
        return result;
    }

    private static String describe(LatLng location) {
        return String.format(Locale.US, "%s%.4f %s%.4f",
                location.latitude >= 0 ? "北纬" : "南纬", Math.abs(location.latitude),
                location.longitude >= 0 ? "东经" : "西经", Math.abs(location.longitude));
    }

    // The point the given number of metres away from location in the given compass bearing (degrees).
    private static LatLng offset(LatLng location, double bearing, double metres) {
        double b = Math.toRadians(bearing);
        double dLat = metres * Math.cos(b) / EARTH_RADIUS;
        double dLng = metres * Math.sin(b) / (EARTH_RADIUS * Math.cos(Math.toRadians(location.latitude)));
        return new LatLng(location.latitude + Math.toDegrees(dLat), location.longitude + Math.toDegrees(dLng));
    }
}
