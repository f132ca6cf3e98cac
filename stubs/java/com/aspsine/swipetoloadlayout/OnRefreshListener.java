/*
 * Stand-in for Aspsine SwipeToLoadLayout 1.0.x (not served on Maven Central).
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
