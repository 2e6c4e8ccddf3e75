/*
 * A single callback passing a double time value and a string.
 */
package com.norrorix.education.store.utils.filter;

public interface OnOneIntOneStringListener {
    void onTimeRangeSelected(double time, String text);
}
