/*
 * A single callback passing a type, an index and a string.
 */
package com.norrorix.education.store.utils.filter;

public interface ClassInfoCallback {
    void twoIntOneStringFilter(int type, int index, String value);
}
