/*
 * A single callback that hands over one LessonInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.LessonInfo;

public interface OneLessonInfoFilter {
    void oneLessonInfo(LessonInfo lessonInfo);
}
