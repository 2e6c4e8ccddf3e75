/*
 * A single callback that hands over one SchoolInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.SchoolInfo;

public interface OneSchoolInfoFilter {
    void oneSchoolInfo(SchoolInfo schoolInfo);
}
