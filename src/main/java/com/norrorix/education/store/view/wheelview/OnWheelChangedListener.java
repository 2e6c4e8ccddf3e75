/*
 * Callback that WheelView's notifyChanging calls with the wheel and the old and new indices.
 */
package com.norrorix.education.store.view.wheelview;

/**
 * Told each time the wheel's current item changes, while it scrolls as well as by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
