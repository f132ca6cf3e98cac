/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): details of one POI. The app
 * never asks for them, so it carries nothing beyond the error code.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
