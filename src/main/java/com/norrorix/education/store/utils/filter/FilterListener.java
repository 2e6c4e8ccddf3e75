/*
 * A single callback that passes back two int values.
 */
package com.norrorix.education.store.utils.filter;

public interface FilterListener {
    void twoIntFilter(int first, int second);
}
