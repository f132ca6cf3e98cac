/*
 * Stand-in for the Baidu Map BikeNavi SDK (native, not served on Maven Central): result of starting the
 * navigation engine.
 */
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {

    void engineInitSuccess();

    void engineInitFail();
}
