/*
 * A single callback that receives one TeacherInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.TeacherInfo;

public interface TeacherListener {
    void onTeacherInfoSaved(TeacherInfo teacherInfo);
}
