/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): route planning. There is no
 * road network; a walking search answers one route going straight from the start point to the end point,
 * its length the great-circle distance. A node without a location finds nothing. The result goes to the
 * listener on the main looper.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        if (option.from == null || option.from.location == null || option.to == null || option.to.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = (int) Math.round(DistanceUtil.getDistance(option.from.location, option.to.location));
            List<WalkingRouteLine> lines = new ArrayList<>();
            lines.add(new WalkingRouteLine(RouteNode.location(option.from.location), RouteNode.location(option.to.location), distance));
            result.routeLines = lines;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }
}
