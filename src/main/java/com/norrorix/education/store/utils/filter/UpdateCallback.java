/*
 * A single callback passing a success flag, an index and a message.
 */
package com.norrorix.education.store.utils.filter;

public interface UpdateCallback {
    void onUpdated(boolean success, int index, String message);
}
