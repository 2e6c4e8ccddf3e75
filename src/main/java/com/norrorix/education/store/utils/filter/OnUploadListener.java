/*
 * A single callback passing a LessonInfo with a string result.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.LessonInfo;

public interface OnUploadListener {
    void onLessonAdded(LessonInfo lessonInfo, String result);
}
