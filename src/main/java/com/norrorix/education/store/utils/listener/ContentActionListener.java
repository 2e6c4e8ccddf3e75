/*
 * Callback for a tap on a content row, given the row's position.
 */
package com.norrorix.education.store.utils.listener;

public interface ContentActionListener {
    void onItemClick(int position);
}
