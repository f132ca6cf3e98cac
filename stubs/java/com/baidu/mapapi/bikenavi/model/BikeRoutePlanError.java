/*
 * Stand-in for the Baidu Map BikeNavi SDK (native, not served on Maven Central): why route planning failed.
 */
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError {
    PARSE_FAIL
}
