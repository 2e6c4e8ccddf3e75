/*
 * A single callback with no arguments, used only as a signal.
 */
package com.norrorix.education.store.utils.filter;

public interface NoValueFilter {
    void noValueFilter();
}
