/*
 * Back-end stand-in (see StoreServer): sign-in and the user's own record — the SMS code, login by code,
 * by password and by WeChat, and the profile update (passwords are kept only as a salted hash) — and the
 * rest of the "User" controller: follows of teachers, feedback, a teacher's students and contacts.
 */
package com.norrorix.education.store.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UserActions {

    static void register(StoreServer s) {
        Db db = s.db;
        s.on("sendMessage", "sendSms", req -> {
            String mobile = req.p("mobile");
            if (!mobile.matches("1\\d{10}")) return StoreServer.fail("手机号码格式不正确");
            s.sendSms(mobile);
            return StoreServer.ok();
        });
        s.on("User", "loginByMobile", req -> {
            String mobile = req.p("mobile");
            if (!s.checkSms(mobile, req.p("code"))) return StoreServer.fail("验证码错误");
            Map<String, Object> user = db.find("users", "bindmobile", mobile);
            if (user == null) user = newUser(db, mobile);
            return userAnswer(user, req);
        });
        s.on("User", "loginmobile", req -> {
            Map<String, Object> user = db.find("users", "bindmobile", req.p("mobile"));
            if (user == null || user.get("pwhash") == null
                    || !user.get("pwhash").equals(hash(user, req.p("password")))) {
                return StoreServer.fail("账号或密码错误");
            }
            return userAnswer(user, req);
        });
        s.on("User", "updateuser", req -> {
            Map<String, Object> user = db.find("users", "id", req.uid());
            if (user == null) return StoreServer.fail("用户不存在");
            for (String k : new String[]{"uname", "sex", "wx", "headimg", "identity", "role"}) {
                if (req.params.containsKey(k)) user.put(k, req.p(k));
            }
            if (!req.p("password").isEmpty()) {
                user.put("pwhash", hash(user, req.p("password")));
                user.put("password", 1);
            }
            return StoreServer.ok();
        });
        s.on("sendMessage", "CheckVerfiyCode", req ->
                s.checkSms(req.p("mobile"), req.p("code")) ? RoomActions.ok() : RoomActions.fail("验证码错误"));
        s.on("User", "loginwx", req -> {
            // WeChat sign-in: the account that belongs to this unionid, made on first use
            if (req.p("unionid").isEmpty()) return StoreServer.fail("微信授权失败");
            Map<String, Object> user = db.find("users", "unionid", req.p("unionid"));
            if (user == null) {
                user = newUser(db, "");
                user.put("unionid", req.p("unionid"));
                user.put("uname", req.p("uname"));
            }
            return userAnswer(user, req);
        });
        s.on("user", "getuser", req -> {
            Map<String, Object> user = db.find("users", "id", req.uid());
            if (user == null) return RoomActions.fail("用户不存在");
            Map<String, Object> m = RoomActions.ok();
            m.put("userid", user.get("userid"));
            return m;
        });
        s.on("User", "AddUserFeedback", req -> feedback(db, req, "feedback"));
        s.on("User", "DeleteUserFeedback", req -> feedback(db, req, "deleteaccount"));

        // ---- concerns (follows) of teachers ----
        s.on("user", "AddConcern", req -> {
            if (db.find("users", "id", req.uid()) == null) return RoomActions.fail("请先登录");
            if (db.find("users", "id", req.p("concern_userid")) == null) return RoomActions.fail("老师不存在");
            if (concern(db, req.uid(), req.p("concern_userid")).isEmpty()) {
                db.insert("concerns", Db.row("userid", req.uid(), "concern_userid", req.p("concern_userid"), "addtime", RoomActions.now()));
            }
            return RoomActions.ok();
        });
        s.on("user", "DeleteConcern", req -> {
            db.table("concerns").removeAll(concern(db, req.uid(), req.p("concern_userid")));
            return RoomActions.ok();
        });
        s.on("User", "QueryConcernTeacher", req ->
                RoomActions.okList(concern(db, req.uid(), req.p("teacheruserid")), req));
        s.on("user", "QueryConcerns", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.where("concerns", r -> req.uid().equals(r.get("userid")) && r.get("concern_userid") != null)) {
                out.add(TeacherActions.teacherJson(db, "", String.valueOf(c.get("concern_userid"))));
            }
            return RoomActions.okList(StoreServer.page(out, req), req);
        });

        // ---- a teacher's students ----
        s.on("user", "GetStudentSourceShareUrl", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            Map<String, Object> user = db.find("users", "id", req.uid());
            if (room == null || user == null) return RoomActions.fail("机构不存在");
            String name = RoomActions.decode(RoomActions.str(TeacherActions.teacherJson(db, req.p("rid"), req.uid()).get("teachername")));
            return RoomActions.share(req, name + "老师邀请你上课", RoomActions.decode(RoomActions.str(room.get("roomname"))),
                    "kind=teacher&rid=" + room.get("id") + "&teacheruserid=" + req.uid(), RoomActions.str(room.get("faceimg")));
        });
        s.on("user", "QueryStudentSource", req -> {
            // the students signed up for the caller's lessons in the room (all of them for its managers)
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return RoomActions.fail("机构不存在");
            boolean all = RoomActions.canManage(db, room, req.uid());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cu : db.where("classusers", r -> req.p("rid").equals(RoomActions.str(r.get("rid"))))) {
                Map<String, Object> lesson = db.find("lessons", "id", cu.get("lessonid"));
                String teacher = lesson == null ? "" : RoomActions.str(lesson.get("teacheruserid"));
                if (!all && !teacher.equals(req.uid())) continue;
                out.add(Db.row("id", cu.get("id"), "rid", cu.get("rid"), "userid", cu.get("userid"), "teacheruserid", teacher,
                        "phone", cu.get("phone"), "username", cu.get("username"),
                        "teachername", RoomActions.decode(RoomActions.str(TeacherActions.teacherJson(db, req.p("rid"), teacher).get("teachername"))),
                        "proportion", String.valueOf(RoomActions.num(room.get("sharepercent")) / 100.0), "addtime", cu.get("addtime")));
            }
            return RoomActions.okList(StoreServer.page(out, req), req);
        });
        s.on("User", "QueryTeacherContactInfo", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            Map<String, Object> teacher = lesson == null ? null : db.find("users", "id", lesson.get("teacheruserid"));
            if (teacher == null) return RoomActions.fail("老师不存在");
            Map<String, Object> room = db.find("rooms", "id", lesson.get("rid"));
            Map<String, Object> owner = room == null ? null : db.find("users", "id", room.get("ownerid"));
            Map<String, Object> m = userAnswer(teacher, req);
            m.keySet().removeIf(k -> k.equals("unionid"));
            m.put("phone", teacher.get("bindmobile"));
            m.put("cs_phone", owner == null ? "" : owner.get("bindmobile"));
            m.put("cs_wx", owner == null ? "" : owner.get("wx"));
            return m;
        });
    }

    private static Map<String, Object> feedback(Db db, StoreServer.Req req, String type) {
        if (req.p("content").trim().isEmpty()) return RoomActions.fail("内容不能为空");
        db.insert("feedbacks", Db.row("userid", req.uid(), "type", type, "content", req.p("content"), "addtime", RoomActions.now()));
        return RoomActions.ok();
    }

    private static List<Map<String, Object>> concern(Db db, String uid, String teacherId) {
        return db.where("concerns", r -> uid.equals(r.get("userid")) && teacherId.equals(r.get("concern_userid")));
    }

    static Map<String, Object> newUser(Db db, String mobile) {
        int id = db.nextId("users");
        return db.insert("users", Db.row("id", id, "userid", String.valueOf(id), "bindmobile", mobile,
                "uname", "", "sex", "", "wx", "", "headimg", "", "role", "", "identity", 0,
                "password", 0, "adid", 0, "hasownerroom", 0, "hasotherroom", 0, "bindrid", 0, "expired", 0,
                "salt", Long.toHexString(new java.security.SecureRandom().nextLong())));
    }

    /** The user's fields as JsonParser.parseUserInfo reads them, beside code/msg. */
    static Map<String, Object> userAnswer(Map<String, Object> user, StoreServer.Req req) {
        Map<String, Object> m = StoreServer.ok();
        m.put("success", true);
        for (Map.Entry<String, Object> e : user.entrySet()) {
            if (!e.getKey().equals("pwhash") && !e.getKey().equals("salt")) m.put(e.getKey(), e.getValue());
        }
        m.put("headimgpath", req.baseUrl + "upload/");
        return m;
    }

    static String hash(Map<String, Object> user, String password) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256")
                .digest((user.get("salt") + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
