/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): receives GeoCoder results.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
