/*
 * A single callback that passes back one int value.
 */
package com.norrorix.education.store.utils.filter;

public interface OneIntFilter {
    void oneIntFilter(int value);
}
