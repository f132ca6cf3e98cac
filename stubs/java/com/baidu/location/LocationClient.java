/*
 * Stand-in for the Baidu Location SDK (native, not served on Maven Central): delivers location fixes.
 * There is no positioning hardware or network service; the device's position is a setting: system property
 * "frogtrip.location" as "lat,lng" in BD-09 (default "39.9151,116.4040", Beijing), and its city is
 * property "frogtrip.city" (default 北京市 for the default position, otherwise none). The setting is read
 * for each fix. start() delivers a fix on the main looper right away and then every scanSpan ms while
 * scanSpan >= 1000, until stop(). A fix counts as GPS when the option opens GPS outside Battery_Saving
 * mode (radius 10 m), otherwise as network (radius 40 m). Coordinates are given in the option's coorType:
 * "bd09ll" as set, "gcj02" converted back from BD-09.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private static final String DEFAULT_LOCATION = "39.9151,116.4040";
    private static final String DEFAULT_CITY = "北京市";
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    // Bumped by start() and stop(), so a scan left over from an earlier start does nothing.
    private int session;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Scan(++session));
    }

    public void stop() {
        started = false;
        session++;
        handler.removeCallbacksAndMessages(null);
    }

    private class Scan implements Runnable {

        private final int mySession;

        Scan(int session) {
            mySession = session;
        }

        @Override
        public void run() {
            if (mySession != session) {
                return;
            }
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (mySession == session && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    }

    private BDLocation currentFix() {
        String setting = System.getProperty("frogtrip.location");
        String[] parts = (setting != null ? setting : DEFAULT_LOCATION).split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        String city = System.getProperty("frogtrip.city", setting == null ? DEFAULT_CITY : null);

        BDLocation location = new BDLocation();
        boolean gps = option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving;
        location.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.radius = gps ? 10f : 40f;
        if ("gcj02".equals(option.coorType)) {
            // BD-09 -> GCJ-02
            double x = lng - 0.0065;
            double y = lat - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            lat = z * Math.sin(theta);
            lng = z * Math.cos(theta);
        }
        location.latitude = lat;
        location.longitude = lng;
        if (option.isNeedAddress) {
            location.city = city;
        }
        return location;
    }
}
