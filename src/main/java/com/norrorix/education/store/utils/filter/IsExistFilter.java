/*
 * A single callback passing an int named exist and a string result.
 */
package com.norrorix.education.store.utils.filter;

public interface IsExistFilter {
    void isExistAndResult(int exist, String result);
}
