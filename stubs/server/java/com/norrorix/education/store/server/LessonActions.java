/*
 * Back-end stand-in (see StoreServer): the "Lesson" controller — lesson types and lessons.
 */
package com.norrorix.education.store.server;

class LessonActions {

    static void register(StoreServer s) {
    }
}
