/*
 * Stand-in for the Baidu Map SDK demo's clusterutil (copied into apps, not part of any SDK jar): an item
 * shown on the map by a ClusterManager.
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
