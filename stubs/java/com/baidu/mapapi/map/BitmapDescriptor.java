/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): a marker image, kept as the
 * drawable resource id it was made from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
