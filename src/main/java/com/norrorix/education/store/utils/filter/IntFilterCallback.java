/*
 * Two no-op defaults that take a UserInfo; override only the one the caller invokes.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.UserInfo;

public interface IntFilterCallback {
    default void onLoginSuccess(UserInfo userInfo) {
    }

    default void onUserInfoChanged(UserInfo userInfo) {
    }
}
