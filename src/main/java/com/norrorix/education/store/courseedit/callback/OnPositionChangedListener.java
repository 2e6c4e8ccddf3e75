/*
 * Callback reporting an int; AnimationGridAdapter passes the toggled item's id.
 */
package com.norrorix.education.store.courseedit.callback;

public interface OnPositionChangedListener {
    void onPositionChanged(int which);
}
