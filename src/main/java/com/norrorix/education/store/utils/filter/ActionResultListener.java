/*
 * Three no-op defaults share the same four string parameters. An implementor overrides only the
 * variant its caller invokes; the others do nothing.
 */
package com.norrorix.education.store.utils.filter;

/**
 * Share info (title, content, url, image) from the share url threads.
 */
public interface ActionResultListener {
    default void onResult(String title, String content, String shareUrl, String imageUrl) {
    }

    default void showSharePopup(String title, String content, String shareUrl, String imageUrl) {
    }

    default void onActionResult(String title, String content, String shareUrl, String imageUrl) {
    }
}
