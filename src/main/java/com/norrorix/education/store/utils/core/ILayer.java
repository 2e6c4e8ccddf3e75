/*
 * Exposes a rectangular layer's edge positions and its width and height.
 */
package com.norrorix.education.store.utils.core;

public interface ILayer {

    int left();

    int top();

    int right();

    int bottom();

    int width();

    int height();
}
