/*
 * Stand-in for Aspsine SwipeToLoadLayout 1.0.x (not served on Maven Central).
 */
package com.aspsine.swipetoloadlayout;

/** Swipe progress callbacks for a header or footer view. */
public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
