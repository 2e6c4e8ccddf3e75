/*
 * A single-method callback that receives one boolean result.
 */
package com.norrorix.education.store.utils.filter;

public interface BoolResultCallback {
    void onResult(boolean result);
}
