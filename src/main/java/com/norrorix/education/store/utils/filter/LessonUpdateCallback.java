/*
 * Two no-op defaults that take a LessonInfo; override only the one the caller invokes.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.LessonInfo;

public interface LessonUpdateCallback {
    default void onLessonLoaded(LessonInfo lessonInfo) {
    }

    default void onLessonSaved(LessonInfo lessonInfo) {
    }
}
