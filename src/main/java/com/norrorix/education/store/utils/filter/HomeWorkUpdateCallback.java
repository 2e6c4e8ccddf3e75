/*
 * A single callback passing a type, an index and a WorkInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.WorkInfo;

public interface HomeWorkUpdateCallback {
    void onHomeWorkUpdated(int type, int index, WorkInfo workInfo);
}
