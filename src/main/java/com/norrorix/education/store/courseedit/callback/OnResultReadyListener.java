/*
 * Callback that hands over a file path once a result is ready.
 */
package com.norrorix.education.store.courseedit.callback;

public interface OnResultReadyListener {
    void onResultReady(String filePath);
}
