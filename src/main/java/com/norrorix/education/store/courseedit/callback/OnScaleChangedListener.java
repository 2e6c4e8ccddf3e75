/*
 * Receives new scale values, and pan offsets as dx and dy.
 */
package com.norrorix.education.store.courseedit.callback;

/**
 * Description：缩放平移监听
 */

public interface OnScaleChangedListener {
    void onScaleChanged(float scale);

    void onOffsetChanged(float dx, float dy);
}
