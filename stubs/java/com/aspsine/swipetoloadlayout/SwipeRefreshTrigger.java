/*
 * Stand-in for Aspsine SwipeToLoadLayout 1.0.x (not served on Maven Central).
 */
package com.aspsine.swipetoloadlayout;

/** Implemented by a header view that reacts when refreshing starts. */
public interface SwipeRefreshTrigger {
    void onRefresh();
}
