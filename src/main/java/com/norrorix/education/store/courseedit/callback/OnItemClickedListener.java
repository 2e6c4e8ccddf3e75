/*
 * Callback that reports the position of an item that was clicked.
 */
package com.norrorix.education.store.courseedit.callback;

public interface OnItemClickedListener {
    void onItemClicked(int position);
}
