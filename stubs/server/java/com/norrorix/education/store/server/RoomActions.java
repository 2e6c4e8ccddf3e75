/*
 * Back-end stand-in (see StoreServer): the "Room" controller — the app's update check and the home page.
 */
package com.norrorix.education.store.server;

import java.util.Map;

class RoomActions {

    @SuppressWarnings("unchecked")
    static void register(StoreServer s) {
        s.on("Room", "GetApkInfo", req -> {
            Map<String, Object> m = StoreServer.ok();
            m.putAll((Map<String, Object>) s.db.catalog.get("apk"));
            return m;
        });
    }
}
