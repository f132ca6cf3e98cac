/*
 * Stand-in for the Baidu Map BikeNavi SDK (native, not served on Maven Central): kind of turn announced by
 * the guidance. The stand-in announces no turns, so there are no kinds.
 */
package com.baidu.mapapi.bikenavi.model;

public enum RouteGuideKind {
}
