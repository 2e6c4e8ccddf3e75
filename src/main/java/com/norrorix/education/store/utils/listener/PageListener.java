/*
 * Callback reporting which page is now shown, by its index.
 */
package com.norrorix.education.store.utils.listener;

public interface PageListener {
    void onPageChanged(int which);
}
