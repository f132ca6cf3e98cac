/*
 * Stand-in for the Baidu Map BikeNavi SDK (native, not served on Maven Central): start and end point of a
 * bike navigation.
 */
package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

public class BikeNaviLaunchParam {

    private LatLng startPt;
    private LatLng endPt;

    public BikeNaviLaunchParam stPt(LatLng startPt) {
        this.startPt = startPt;
        return this;
    }

    public BikeNaviLaunchParam endPt(LatLng endPt) {
        this.endPt = endPt;
        return this;
    }

    public LatLng getStartPt() {
        return startPt;
    }

    public LatLng getEndPt() {
        return endPt;
    }
}
