/*
 * A single callback passing three int values and a list of TypeInfo.
 */
package com.norrorix.education.store.utils.filter;

import java.util.ArrayList;

import com.norrorix.education.store.bean.TypeInfo;

public interface SelectTypesFilter {
    void selectTypesFilter(int first, int second, int third, ArrayList<TypeInfo> types);
}
