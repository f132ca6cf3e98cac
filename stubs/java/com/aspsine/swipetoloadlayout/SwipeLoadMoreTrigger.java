/*
 * Stand-in for Aspsine SwipeToLoadLayout 1.0.x (not served on Maven Central).
 */
package com.aspsine.swipetoloadlayout;

/** Implemented by a footer view that reacts when loading more starts. */
public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
