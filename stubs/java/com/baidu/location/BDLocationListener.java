/*
 * Stand-in for the Baidu Location SDK (native, not served on Maven Central): receives location fixes.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
