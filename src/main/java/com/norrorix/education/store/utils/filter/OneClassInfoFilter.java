/*
 * A single callback that hands over one ClassInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.ClassInfo;

public interface OneClassInfoFilter {
    void oneClassInfo(ClassInfo classInfo);
}
