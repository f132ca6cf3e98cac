/*
 * Stand-in for the Baidu Map SDK (native, not served on Maven Central): gesture settings of a map. The
 * stand-in map has no gestures, so there is nothing to set.
 */
package com.baidu.mapapi.map;

public final class UiSettings {

    UiSettings() {
    }
}
