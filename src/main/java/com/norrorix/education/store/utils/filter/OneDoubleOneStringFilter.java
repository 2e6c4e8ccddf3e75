/*
 * A single callback passing a double value and a string.
 */
package com.norrorix.education.store.utils.filter;

public interface OneDoubleOneStringFilter {
    void oneFloatOneString(double value, String text);
}
