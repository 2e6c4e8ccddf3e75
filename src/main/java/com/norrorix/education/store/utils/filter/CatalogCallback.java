/*
 * A single callback carrying an int type and a string value.
 */
package com.norrorix.education.store.utils.filter;

public interface CatalogCallback {
    void oneIntOneString(int type, String value);
}
