/*
 * Pair of callbacks WheelView calls from startScrolling and finishScrolling, each once per move.
 */
package com.norrorix.education.store.view.wheelview;

/**
 * Told when the user starts moving the wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
