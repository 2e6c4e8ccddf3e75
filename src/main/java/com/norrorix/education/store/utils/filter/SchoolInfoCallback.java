/*
 * A single callback passing a position and a list of TypeInfo.
 */
package com.norrorix.education.store.utils.filter;

import java.util.ArrayList;

import com.norrorix.education.store.bean.TypeInfo;

public interface SchoolInfoCallback {
    void onTypeSelected(int position, ArrayList<TypeInfo> types);
}
