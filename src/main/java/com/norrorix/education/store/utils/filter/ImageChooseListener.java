/*
 * Paired callbacks that report an ImageInfo added or removed under a type index.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.ImageInfo;

public interface ImageChooseListener {
    void addChooseImage(int typeIndex, ImageInfo image);

    void removeChooseImage(int typeIndex, ImageInfo image);
}
