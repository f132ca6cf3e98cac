/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): makes BitmapDescriptors.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
