/*
 * A single callback delivering an int code and a string result.
 */
package com.norrorix.education.store.utils.filter;

public interface ImageSelectListener {
    void onUploadResult(int code, String result);
}
