/*
 * A single callback that passes back three int values.
 */
package com.norrorix.education.store.utils.filter;

public interface ThreeIntFilter {
    void threeIntFilter(int first, int second, int third);
}
