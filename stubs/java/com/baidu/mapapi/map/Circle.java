/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): a circle overlay made from
 * CircleOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    final LatLng center;
    final int radius;
    final int fillColor;
    final Stroke stroke;

    Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        stroke = options.stroke;
    }
}
