/*
 * Three no-op defaults that each take a SchoolInfo. An implementor overrides only the one its
 * caller invokes.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.SchoolInfo;

public interface RoomInfoCallback {
    default void onRoomInfo(SchoolInfo schoolInfo) {
    }

    default void onSchoolCreated(SchoolInfo schoolInfo) {
    }

    default void onSchoolInfoUpdated(SchoolInfo schoolInfo) {
    }
}
