/*
 * A single callback passing an int type and two strings.
 */
package com.norrorix.education.store.utils.filter;

public interface OneIntTwoStringFilter {
    void oneIntTwoString(int type, String first, String second);
}
