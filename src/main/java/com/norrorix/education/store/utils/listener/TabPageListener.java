/*
 * Optional callbacks carrying a class's share data; both default to doing nothing, so an
 * implementer picks the one it listens to.
 */
package com.norrorix.education.store.utils.listener;

/**
 * Share info (title, content, url, image) loaded for a class.
 */
public interface TabPageListener {
    default void onShareInfo(String title, String content, String shareUrl, String imageUrl) {
    }

    default void onShareInfoLoaded(String title, String content, String shareUrl, String imageUrl) {
    }
}
