/*
 * Stand-in for the Baidu Map BikeNavi SDK (native, not served on Maven Central): details of the guided
 * route. The stand-in sends none, so it carries nothing.
 */
package com.baidu.mapapi.bikenavi.model;

public class BikeRouteDetailInfo {
}
