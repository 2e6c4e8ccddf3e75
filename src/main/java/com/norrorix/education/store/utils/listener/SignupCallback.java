/*
 * Optional signup-screen events; each has an empty default, so implementers override only what
 * they need.
 */
package com.norrorix.education.store.utils.listener;

public interface SignupCallback {
    default void onTabReselected() {
    }

    default void onComplete() {
    }

    default void onDateRangeSelected(int which, String startDate, String endDate) {
    }
}
