/*
 * Stand-in for the Baidu Map SDK demo's clusterutil (copied into apps, not part of any SDK jar): shows
 * items on a BaiduMap. This small version does not group nearby items; each item gets its own marker.
 */
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> {

    private final BaiduMap map;
    private final List<Overlay> markers = new ArrayList<>();

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
    }

    public void addItems(Collection<T> items) {
        for (T item : items) {
            markers.add(map.addOverlay(new MarkerOptions().position(item.getPosition()).icon(item.getBitmapDescriptor())));
        }
    }

    public void clearItems() {
        for (Overlay marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
