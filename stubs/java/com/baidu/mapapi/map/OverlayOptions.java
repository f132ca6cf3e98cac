/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): base of the overlay builders; the
 * map turns options into an Overlay in addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
