/*
 * A single callback that hands back one string result.
 */
package com.norrorix.education.store.utils.filter;

public interface FilterCallback {
    void oneStringFilter(String result);
}
