/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): result of an address
 * lookup. The app never asks for one, so it carries nothing beyond the error code.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
