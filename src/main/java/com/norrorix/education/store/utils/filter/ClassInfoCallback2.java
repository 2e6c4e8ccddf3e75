/*
 * A single callback that hands over one loaded ClassInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.ClassInfo;

public interface ClassInfoCallback2 {
    void onClassLoaded(ClassInfo classInfo);
}
