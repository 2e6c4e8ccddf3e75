/*
 * Back-end stand-in (see StoreServer): uploads. Files are kept in memory under their name and served back
 * at <server>/upload/<name>.
 */
package com.norrorix.education.store.server;

import java.util.Map;

class UploadActions {

    static void register(StoreServer s) {
        s.on("Upload", "UploadFile", req -> {
            StoreServer.Upload file = req.files.isEmpty() ? null : req.files.values().iterator().next();
            if (file == null) return StoreServer.fail("没有文件");
            String name = req.p("filename").isEmpty() ? file.fileName : req.p("filename");
            s.db.uploads.put(name, file);
            Map<String, Object> m = StoreServer.ok();
            m.put("success", true);
            m.put("image", name);
            m.put("url", req.baseUrl + "upload/" + name);
            return m;
        });
    }
}
