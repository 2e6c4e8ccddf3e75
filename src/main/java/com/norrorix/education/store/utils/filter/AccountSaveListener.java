/*
 * All seven methods default to doing nothing. An implementor overrides only the name its caller
 * invokes, and calls to any other name are silently dropped.
 */
package com.norrorix.education.store.utils.filter;

/**
 * A callback without arguments. Each implementor names it its own way, and the task or popup
 * that holds it calls the name its own caller implements.
 */
public interface AccountSaveListener {
    default void onAccountSaved() {
    }

    default void onFilterReset() {
    }

    default void onEnrollSuccess() {
    }

    default void onNextTeacher() {
    }

    default void onPopupDismiss() {
    }

    default void onFilterResult() {
    }

    default void finishPage() {
    }
}
