/*
 * A single callback giving an index together with a ClassInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.ClassInfo;

public interface ClassInfoListener {
    void onClassInfoLoaded(int index, ClassInfo classInfo);
}
