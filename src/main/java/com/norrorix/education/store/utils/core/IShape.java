/*
 * Declares a shape that reports its own width and height.
 */
package com.norrorix.education.store.utils.core;

public interface IShape {
    int width();

    int height();
}
