/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): base of all search results,
 * with the result's error code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
