/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): a view pinned to a map position,
 * shown by BaiduMap.showInfoWindow. yOffset is in pixels; negative values lift it above the position.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
