/*
 * Back-end stand-in (see StoreServer): the "Teacher" controller — teachers of rooms (one "teachers" row
 * per room and user holds the teacher's profile there), the certificate and label catalogues — and
 * "FileManager", the teacher's own folders and files (the files themselves go up by Upload/UploadFile).
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TeacherActions {

    /** The profile fields a teacher row keeps, as the app's update params name them. */
    private static final String[] FIELDS = {"teachername", "sex", "faceimg", "bgimg", "introduce", "maintype", "subtype",
            "typename", "area", "realname", "wxaccount", "teacherage", "lessonlist", "education", "graduateschool",
            "undergraduateschool", "certificate", "label"};

    static void register(StoreServer s) {
        Db db = s.db;
        s.on("Teacher", "QueryTeacherCerLabel", req -> okList(LessonActions.catalogList(db, "certificatetypes"), req));
        s.on("Teacher", "QueryTeacherLabel", req -> okList(LessonActions.catalogList(db, "teacherlabels"), req));

        s.on("Teacher", "QueryTeacherOwnInfo", req -> {
            if (user(db, req.uid()) == null) return fail("请先登录");
            return okList(List.of(teacherJson(db, req.p("rid"), req.uid())), req);
        });
        s.on("Teacher", "UpdateRoomTeacherOwnerInfo", req -> {
            Map<String, Object> u = user(db, req.uid());
            if (u == null) return fail("请先登录");
            // a teacher's first profile opens his own school (the app counts him a room owner after it)
            if (num(req.p("rid")) <= 0 && num(u.get("hasownerroom")) == 0) {
                newRoom(db, u, encode(req.p("teachername").isEmpty() ? nameOf(u) : req.p("teachername")), req.i("maintype", 0));
            }
            String rid = num(req.p("rid")) > 0 ? req.p("rid") : str(u.get("bindrid"));
            Map<String, Object> t = ensureTeacher(db, rid, req.uid());
            update(t, req);
            if (req.params.containsKey("wx")) t.put("wxaccount", req.p("wx"));
            return ok();
        });
        s.on("Teacher", "UpdateRoomTeacherInfo", req -> {
            String who = req.p("teacheruserid").isEmpty() ? req.uid() : req.p("teacheruserid");
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (user(db, who) == null) return fail("用户不存在");
            if (!who.equals(req.uid()) && (room == null || !canManage(db, room, req.uid()))) return fail("没有权限修改该老师");
            update(ensureTeacher(db, req.p("rid"), who), req);
            return ok();
        });

        s.on("Teacher", "QueryTeachers", req -> {
            String rid = req.p("rid"), only = req.p("teacheruserid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : db.where("teachers", r -> rid.equals(str(r.get("rid"))))) {
                if (only.isEmpty() || only.equals(str(t.get("userid")))) out.add(teacherJson(db, rid, str(t.get("userid"))));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("teacher", "QueryRecommendTeachers", req -> {
            // every teacher once (his first room), of one main type when it is asked for
            List<String> seen = new ArrayList<>();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : db.table("teachers")) {
                String uid = str(t.get("userid"));
                if (seen.contains(uid) || (req.params.containsKey("maintype") && num(t.get("maintype")) != req.i("maintype", 0))) continue;
                seen.add(uid);
                out.add(teacherJson(db, str(t.get("rid")), uid));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Teacher", "QueryLessonTeacher", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null || str(lesson.get("teacheruserid")).isEmpty()) return fail("课程不存在");
            return okList(List.of(teacherJson(db, str(lesson.get("rid")), str(lesson.get("teacheruserid")))), req);
        });

        // ---- FileManager: the teacher's folders and files (names kept URL-encoded, the app decodes them) ----
        s.on("FileManager", "QueryUserFolder", req -> {
            if (user(db, req.uid()) == null) return fail("请先登录");
            return okList(StoreServer.page(db.where("folders", r -> req.uid().equals(r.get("userid"))), req), req);
        });
        s.on("FileManager", "AddUserFolder", req -> {
            if (user(db, req.uid()) == null) return fail("请先登录");
            if (req.p("foldername").trim().isEmpty()) return fail("文件夹名称不能为空");
            db.insert("folders", Db.row("userid", req.uid(), "foldername", encode(req.p("foldername")), "addtime", now()));
            return ok();
        });
        s.on("FileManager", "UpdateUserFolder", req -> {
            Map<String, Object> f = own(db, "folders", req.p("folderid"), req.uid());
            if (f == null) return fail("文件夹不存在");
            f.put("foldername", encode(req.p("foldername")));
            return ok();
        });
        s.on("FileManager", "DeleteUserFolder", req -> {
            if (own(db, "folders", req.p("folderid"), req.uid()) == null) return fail("文件夹不存在");
            db.delete("folders", "id", req.p("folderid"));
            db.table("files").removeIf(r -> req.p("folderid").equals(r.get("folderid")));
            return ok();
        });
        s.on("FileManager", "QueryUserFile", req -> {
            if (own(db, "folders", req.p("folderid"), req.uid()) == null) return fail("文件夹不存在");
            return okList(StoreServer.page(db.where("files", r -> req.p("folderid").equals(r.get("folderid"))), req), req);
        });
        s.on("FileManager", "AddUserFile", req -> {
            if (own(db, "folders", req.p("folderid"), req.uid()) == null) return fail("文件夹不存在");
            if (!db.uploads.containsKey(req.p("filepath"))) return fail("文件未上传");
            db.insert("files", Db.row("userid", req.uid(), "folderid", req.p("folderid"),
                    "filename", encode(req.p("filename")), "filepath", req.p("filepath"), "url", prefix(req) + req.p("filepath"),
                    "updatetime", now()));
            return ok();
        });
        s.on("FileManager", "UpdateUserFile", req -> {
            Map<String, Object> f = own(db, "files", req.p("fileid"), req.uid());
            if (f == null) return fail("文件不存在");
            f.put("filename", encode(req.p("filename")));
            f.put("updatetime", now());
            Map<String, Object> m = ok();
            m.put("obj", Db.row("id", f.get("id"), "filename", f.get("filename")));
            return m;
        });
        s.on("FileManager", "DeleteUserFile", req -> {
            for (String id : req.p("fileids").split(",")) {
                if (own(db, "files", id.trim(), req.uid()) != null) db.delete("files", "id", id.trim());
            }
            return ok();
        });
    }

    /** The user's teacher row in the room, or null. */
    static Map<String, Object> teacherRow(Db db, String rid, String uid) {
        List<Map<String, Object>> rows = db.where("teachers", r -> rid.equals(str(r.get("rid"))) && uid.equals(str(r.get("userid"))));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The user's teacher row in the room, made from his user record when he has none there yet. */
    static Map<String, Object> ensureTeacher(Db db, String rid, String uid) {
        Map<String, Object> t = teacherRow(db, rid, uid);
        if (t != null) return t;
        Map<String, Object> u = user(db, uid);
        Map<String, Object> row = Db.row("rid", num(rid), "userid", uid);
        Map<String, Object> from = firstRow(db, uid);
        for (String k : FIELDS) row.put(k, from != null ? from.get(k) : "");
        if (from == null) {
            row.put("teachername", encode(nameOf(u)));
            row.put("sex", u.get("sex"));
            row.put("faceimg", u.get("headimg"));
            row.put("maintype", 0);
            row.put("subtype", 0);
            row.put("wxaccount", u.get("wx"));
        }
        row.put("score", 0);
        row.put("viewcounts", 0);
        row.put("attendancerate", 0);
        row.put("addtime", now());
        return db.insert("teachers", row);
    }

    /** A teacher as JsonParser.parseTeachers reads him; from his user record where he has no row. */
    static Map<String, Object> teacherJson(Db db, String rid, String uid) {
        Map<String, Object> t = teacherRow(db, rid, uid);
        if (t == null) t = firstRow(db, uid);
        Map<String, Object> u = user(db, uid);
        Map<String, Object> m = t != null ? new LinkedHashMap<>(t) : Db.row("rid", num(rid), "userid", uid,
                "teachername", u == null ? "" : encode(nameOf(u)), "sex", u == null ? "" : u.get("sex"),
                "faceimg", u == null ? "" : u.get("headimg"), "maintype", 0, "subtype", 0, "score", 0);
        if (str(m.get("faceimg")).isEmpty() && u != null) m.put("faceimg", u.get("headimg"));
        m.put("smallfaceimg", m.get("faceimg"));
        m.put("phone", u == null ? "" : u.get("bindmobile"));
        return m;
    }

    private static Map<String, Object> firstRow(Db db, String uid) {
        List<Map<String, Object>> rows = db.where("teachers", r -> uid.equals(str(r.get("userid"))));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void update(Map<String, Object> t, StoreServer.Req req) {
        for (String k : FIELDS) if (req.params.containsKey(k)) t.put(k, req.p(k));
    }

    /** The row of the table with this id that belongs to the user, or null. */
    private static Map<String, Object> own(Db db, String table, String id, String uid) {
        Map<String, Object> row = db.find(table, "id", id);
        return row != null && uid.equals(row.get("userid")) ? row : null;
    }
}
