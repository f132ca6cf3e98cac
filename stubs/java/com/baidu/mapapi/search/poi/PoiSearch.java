/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): keyword search in a city.
 * There is no map service and no city gazetteer; the answer is worked out from the query: up to five
 * places named after the keyword and the city ("超市(北京市)", "超市(北京市)2号", ...), numbered on from the
 * requested page, spread around the device position setting (system property "frogtrip.location",
 * "lat,lng" in BD-09, default 39.9151,116.4040), farther out the higher the number. An empty keyword finds
 * nothing. The result goes to the listener on the main looper, unless the search was destroyed.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    private static final double EARTH_RADIUS = 6378137.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = search(option);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static PoiResult search(PoiCitySearchOption option) {
        PoiResult result = new PoiResult();
        if (option.keyword == null || option.keyword.trim().isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        String[] parts = System.getProperty("frogtrip.location", "39.9151,116.4040").split(",");
        LatLng centre = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        String suffix = option.city == null || option.city.isEmpty() ? "" : "(" + option.city + ")";
        List<PoiInfo> pois = new ArrayList<>();
        int count = Math.min(option.pageCapacity, 5);
        for (int i = 0; i < count; i++) {
            int number = option.pageNum * option.pageCapacity + i + 1;
            PoiInfo poi = new PoiInfo();
            poi.name = option.keyword + suffix + (number > 1 ? number + "号" : "");
            // Golden-angle spiral: each place 250 m farther out than the one before.
            poi.location = offset(centre, number * 137.5, number * 250);
            poi.address = (option.city == null ? "" : option.city + " ")
                    + String.format(Locale.US, "北纬%.4f 东经%.4f", poi.location.latitude, poi.location.longitude);
            pois.add(poi);
        }
        result.pois = pois;
        return result;
    }

    // The point the given number of metres away from location in the given compass bearing (degrees).
    private static LatLng offset(LatLng location, double bearing, double metres) {
        double b = Math.toRadians(bearing);
        double dLat = metres * Math.cos(b) / EARTH_RADIUS;
        double dLng = metres * Math.sin(b) / (EARTH_RADIUS * Math.cos(Math.toRadians(location.latitude)));
        return new LatLng(location.latitude + Math.toDegrees(dLat), location.longitude + Math.toDegrees(dLng));
    }
}
