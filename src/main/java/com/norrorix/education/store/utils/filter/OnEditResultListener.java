/*
 * A single callback that receives one updated UserInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.UserInfo;

public interface OnEditResultListener {
    void onUserInfoUpdated(UserInfo userInfo);
}
