/*
 * A single callback that hands over one ImageInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.ImageInfo;

public interface OneImageInfoFilter {
    void oneImageInfoFilter(ImageInfo image);
}
