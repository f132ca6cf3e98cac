/*
 * Stand-in for the Baidu Map SDK demo's overlayutil (copied into apps, not part of any SDK jar): manages a
 * group of overlays that are added to and removed from a BaiduMap together.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap mBaiduMap;
    protected final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays this manager puts on the map. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /** Replaces this manager's overlays on the map with those from getOverlayOptions(). */
    public final void addToMap() {
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                mOverlayList.add(mBaiduMap.addOverlay(option));
            }
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }
}
