/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): result of an indoor POI
 * search. The app never makes one, so it carries nothing beyond the error code.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
