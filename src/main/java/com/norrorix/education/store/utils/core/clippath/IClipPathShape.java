/*
 * Extends a sized shape with a path placed relative to an image layer and the Paint to draw that
 * path with.
 */
package com.norrorix.education.store.utils.core.clippath;

import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.education.store.utils.core.ILayer;
import com.norrorix.education.store.utils.core.IShape;

public interface IClipPathShape extends IShape {
    Path createShapePath(ILayer imageLayer);

    Paint createShapePaint();
}
