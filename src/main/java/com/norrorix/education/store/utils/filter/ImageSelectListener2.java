/*
 * A single callback that hands over one ImageInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.ImageInfo;

public interface ImageSelectListener2 {
    void setSelectedImage(ImageInfo image);
}
