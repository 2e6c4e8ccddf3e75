/*
 * A single callback giving a type, a parent LessonTypeInfo and a loaded list of LessonTypeInfo.
 */
package com.norrorix.education.store.utils.filter;

import java.util.ArrayList;

import com.norrorix.education.store.bean.LessonTypeInfo;

public interface TypeLoadListener {
    void onTypesLoaded(int type, LessonTypeInfo parent, ArrayList<LessonTypeInfo> types);
}
