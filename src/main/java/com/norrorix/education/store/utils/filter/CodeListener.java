/*
 * Every method defaults to doing nothing, so an implementor overrides only the one its holder
 * calls. A call to any other name is silently dropped, so the implementor and the caller must use
 * the same method.
 */
package com.norrorix.education.store.utils.filter;

/**
 * One int result (a position, a state or a request code). Each implementor names it its own
 * way, and the adapter or task that holds it calls the name its own caller implements.
 */
public interface CodeListener {
    default void onCode(int code) {
    }

    default void onItemSelected(int position) {
    }

    default void performAction(int position) {
    }

    default void removeItem(int position) {
    }

    default void onCoverSelected(int position) {
    }

    default void onSchoolSelected(int position) {
    }

    default void onItemClick(int position) {
    }

    default void pickImage(int position) {
    }

    default void onSuccess(int code) {
    }

    default void onStateChanged(int state) {
    }

    default void onIndexChanged(int index) {
    }
}
