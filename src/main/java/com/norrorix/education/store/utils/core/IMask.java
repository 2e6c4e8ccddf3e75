/*
 * Draws onto a canvas using the bounds of a given image layer.
 */
package com.norrorix.education.store.utils.core;

import android.graphics.Canvas;

public interface IMask {
    void draw(ILayer imageLayer, Canvas canvas);
}
