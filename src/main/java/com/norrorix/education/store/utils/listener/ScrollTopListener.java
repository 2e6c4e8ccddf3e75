/*
 * Callback for when a filter popup closes, to scroll back and reset arrows.
 */
package com.norrorix.education.store.utils.listener;

/**
 * Called when a filter popup closes, so the screen can scroll back and reset its arrows.
 */
public interface ScrollTopListener {
    void onScrollTop();
}
