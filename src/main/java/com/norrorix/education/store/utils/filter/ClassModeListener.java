/*
 * A single callback passing a request code, an index and a mode id.
 */
package com.norrorix.education.store.utils.filter;

public interface ClassModeListener {
    void onClassModeChanged(int requestCode, int index, int modeId);
}
