/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): result of a cycling route
 * search. The app makes only walking searches, so it carries nothing beyond the error code.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
