/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): base of everything added to a
 * BaiduMap with addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    /** Takes this overlay off the map it was added to. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
