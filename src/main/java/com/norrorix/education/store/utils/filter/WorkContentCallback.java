/*
 * A single callback that receives a loaded list of WorkContentInfo.
 */
package com.norrorix.education.store.utils.filter;

import java.util.ArrayList;

import com.norrorix.education.store.bean.WorkContentInfo;

public interface WorkContentCallback {
    void onContentLoaded(ArrayList<WorkContentInfo> contents);
}
