/*
 * Stand-in for the Baidu Map BikeNavi SDK (native, not served on Maven Central): bike navigation. There is
 * no navigation engine or road network. Engine start-up always succeeds; route planning succeeds when both
 * points are set and keeps them as the route (a straight line); the navigation view is a plain text view
 * with the two ends and the remaining distance, and the guidance listener is told the remaining distance
 * once navigation has started. All callbacks arrive on the main looper.
 */
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Locale;

public class BikeNavigateHelper {

    private static BikeNavigateHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BikeNaviLaunchParam route;
    private boolean navigating;
    private IBRouteGuidanceListener guidanceListener;

    private BikeNavigateHelper() {
    }

    public static synchronized BikeNavigateHelper getInstance() {
        if (instance == null) {
            instance = new BikeNavigateHelper();
        }
        return instance;
    }

    public void initNaviEngine(Activity activity, final IBEngineInitListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.engineInitSuccess();
            }
        });
    }

    public void routePlanWithParams(final BikeNaviLaunchParam param, final IBRoutePlanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutePlanStart();
                if (param != null && param.getStartPt() != null && param.getEndPt() != null) {
                    route = param;
                    listener.onRoutePlanSuccess();
                } else {
                    listener.onRoutePlanFail(BikeRoutePlanError.PARSE_FAIL);
                }
            }
        });
    }

    /** The navigation view for the activity: the planned route as text. */
    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        if (route != null) {
            view.setText(String.format(Locale.US, "骑行导航\n起点 %s\n终点 %s\n剩余 %s",
                    describe(route.getStartPt()), describe(route.getEndPt()), remainingDistance()));
        } else {
            view.setText("骑行导航");
        }
        return view;
    }

    public void startBikeNavi(Activity activity) {
        navigating = route != null;
        postGuidance();
    }

    public void setRouteGuidanceListener(Activity activity, IBRouteGuidanceListener listener) {
        guidanceListener = listener;
        postGuidance();
    }

    // Nothing runs in the background while paused, so there is nothing to resume.
    public void resume() {
    }

    public void quit() {
        navigating = false;
        route = null;
        guidanceListener = null;
    }

    private void postGuidance() {
        if (!navigating || guidanceListener == null) {
            return;
        }
        final IBRouteGuidanceListener listener = guidanceListener;
        final String distance = remainingDistance();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemainDistanceUpdate(distance);
            }
        });
    }

    private String remainingDistance() {
        return Math.round(DistanceUtil.getDistance(route.getStartPt(), route.getEndPt())) + "米";
    }

    private static String describe(LatLng point) {
        return String.format(Locale.US, "%.5f,%.5f", point.latitude, point.longitude);
    }
}
