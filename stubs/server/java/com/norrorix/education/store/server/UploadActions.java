/*
 * Back-end stand-in (see StoreServer): uploads. Files are kept in memory under their name and served back
 * at <server>/upload/<name>. UploadFile keeps it under files/<n>/<name>; UploadImageMd5 names the file by the MD5 of its content, so that
 * ExQuery/fileexist can tell the app a file it is about to send is there already. The rest of the
 * "ExQuery" controller (a topic, a room's lessons) sits here too.
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UploadActions {

    static void register(StoreServer s) {
        Db db = s.db;
        s.on("Upload", "UploadFile", req -> {
            StoreServer.Upload file = req.files.isEmpty() ? null : req.files.values().iterator().next();
            if (file == null) return StoreServer.fail("没有文件");
            // stored under a path of three segments, as the courseware editor cuts a served URL back
            // to the path it sends (PageUploader, ModifyWareDataActivity, AnimationActivity)
            String name = "files/" + db.nextId("uploadfiles") + "/" + (req.p("filename").isEmpty() ? file.fileName : req.p("filename"));
            s.db.uploads.put(name, file);
            Map<String, Object> m = StoreServer.ok();
            m.put("success", true);
            m.put("image", name);
            m.put("url", req.baseUrl + "upload/" + name);
            return m;
        });
        s.on("Upload", "UploadImageMd5", req -> {
            StoreServer.Upload file = req.files.isEmpty() ? null : req.files.values().iterator().next();
            if (file == null) return fail("没有文件");
            String sent = req.p("filename").isEmpty() ? file.fileName : req.p("filename");
            int dot = sent.lastIndexOf('.');
            String name = md5(file.data) + (dot >= 0 ? sent.substring(dot) : "");
            db.uploads.put(name, file);
            Map<String, Object> m = ok();
            m.put("imgprefix", prefix(req));
            m.put("image", name);
            return m;
        });
        s.on("ExQuery", "fileexist", req -> {
            // there (under its name, or as the last part of a stored path): code 200 and the stored
            // path in msg; not there: success with another code
            String name = req.p("filename");
            for (String stored : db.uploads.keySet()) {
                if (!name.isEmpty() && (stored.equals(name) || stored.endsWith("/" + name))) {
                    Map<String, Object> m = ok();
                    m.put("msg", stored);
                    return m;
                }
            }
            Map<String, Object> m = ok();
            m.put("code", 404);
            m.put("msg", "文件不存在");
            return m;
        });
        s.on("ExQuery", "AddTopic", req -> {
            // this caller reads code 0 as success
            if (req.p("topicname").trim().isEmpty()) return fail("话题名称不能为空");
            int id = db.nextId("topics");
            String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
            db.insert("topics", Db.row("id", id, "topicid", id, "topiccode", code, "userid", req.uid(),
                    "topicname", req.p("topicname"), "introduce", req.p("introduce"), "starttime", req.p("starttime"),
                    "addtime", now()));
            Map<String, Object> m = ok();
            m.put("code", 0);
            m.put("topicid", id);
            m.put("topiccode", code);
            return m;
        });
        s.on("ExQuery", "Lesson", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : db.where("lessons", r -> req.p("queryrid").equals(str(r.get("rid"))))) {
                out.add(LessonActions.lessonJson(db, l));
            }
            return okList(StoreServer.page(out, req), req);
        });
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
