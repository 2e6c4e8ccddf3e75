/*
 * Back-end stand-in (see StoreServer): the "Room" controller — schools (rooms) and their managers,
 * concerns (follows) of rooms, share pages, the home page's banner and types, the order terms page,
 * the app's update check — and EnrollUser (the home page's free sign-up form). Also the answer and
 * room/user helpers the other *Actions classes of this stand-in share.
 */
package com.norrorix.education.store.server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RoomActions {

    @SuppressWarnings("unchecked")
    static void register(StoreServer s) {
        Db db = s.db;
        s.on("Room", "GetApkInfo", req -> {
            Map<String, Object> m = StoreServer.ok();
            m.putAll((Map<String, Object>) s.db.catalog.get("apk"));
            return m;
        });

        // ---- home page ----
        List<Map<String, Object>> banners = LessonActions.catalogList(db, "homebanners");
        for (Map<String, Object> b : banners) placeholder(db, str(b.get("faceimg")));
        s.on("Room", "GetHomeTitleImages", req -> {
            Map<String, Object> m = okList(banners, req);
            m.put("list3", banners); // HomeFragment reads list3, the older HomePagerFragment list
            return m;
        });
        s.on("room", "gethometypes", req -> {
            Map<String, Object> m = ok();
            m.put("imgprefix", prefix(req));
            m.putAll((Map<String, Object>) db.catalog.get("homesettings"));
            m.put("mainlist", LessonActions.catalogList(db, "hometypes"));
            return m;
        });
        s.on("Room", "OrderMessage", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>购买须知</title></head><body>"
                + "<h3>购买须知</h3><p>" + html(str(db.catalog.get("ordermessage"))) + "</p></body></html>");

        // ---- rooms ----
        s.on("Room", "AddRoomInfo", req -> {
            Map<String, Object> user = user(db, req.uid());
            if (user == null) return fail("请先登录");
            if (req.p("roomname").isEmpty()) return fail("机构名称不能为空");
            Map<String, Object> room = newRoom(db, user, req.p("roomname"), req.i("roomtype", 0));
            room.put("faceimg", req.p("faceimg"));
            room.put("bgimg", req.p("bgimg"));
            room.put("roomidentity", req.i("roomidentity", 3));
            return okList(List.of(roomJson(db, room, req.uid())), req);
        });
        s.on("Room", "UpdateRoomInfo", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            if (!canManage(db, room, req.uid())) return fail("没有权限修改该机构");
            for (String k : new String[]{"roomname", "faceimg", "bgimg", "introduce", "roomidentity",
                    "withdraw_alipayaccount", "withdraw_alipayaccountname", "withdraw_wxaccount", "withdraw_wxaccountname"}) {
                if (req.params.containsKey(k)) room.put(k, req.p(k));
            }
            if (req.params.containsKey("roomtype")) {
                room.put("roomtype", req.i("roomtype", 0));
                room.put("roomtypename", typeName(db, req.i("roomtype", 0)));
            }
            return ok();
        });
        s.on("Room", "RoomInfoByRid", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            return okList(List.of(roomJson(db, room, req.uid())), req);
        });
        s.on("room", "QueryHomeRoomInfo", req -> {
            String name = req.p("roomname").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> room : db.table("rooms")) {
                if (name.isEmpty() || decode(str(room.get("roomname"))).contains(name)) out.add(roomJson(db, room, req.uid()));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Room", "QueryManagerRooms", req -> {
            // the rooms the caller created, manages or teaches in (the school management tab)
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> room : db.table("rooms")) {
                if (canManage(db, room, req.uid()) || isTeacher(db, str(room.get("id")), req.uid())) {
                    out.add(roomJson(db, room, req.uid()));
                }
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Room", "addRoomLesson", req -> {
            // a new teacher's teaching type: a lesson of that type in the teacher's own room
            // (made on first use), which the class wizard then finds
            Map<String, Object> user = user(db, req.uid());
            if (user == null) return fail("请先登录");
            int main = num(firstOf(req, "maintype ", "maintype")), sub = num(firstOf(req, "subtype ", "subtype"));
            Map<String, Object> room = null;
            for (Map<String, Object> r : db.table("rooms")) if (req.uid().equals(str(r.get("ownerid")))) { room = r; break; }
            if (room == null) room = newRoom(db, user, encode(nameOf(user)), main);
            String rid = str(room.get("id"));
            Map<String, Object> teacher = TeacherActions.ensureTeacher(db, rid, req.uid());
            if (num(teacher.get("maintype")) == 0) {
                teacher.put("maintype", main);
                teacher.put("subtype", sub);
                teacher.put("typename", req.p("typename"));
            }
            for (Map<String, Object> l : db.table("lessons")) {
                if (rid.equals(str(l.get("rid"))) && req.uid().equals(str(l.get("teacheruserid")))
                        && main == num(l.get("maintype")) && sub == num(l.get("subtype"))) return ok();
            }
            db.insert("lessons", Db.row("rid", num(rid), "lessonname", encode(req.p("typename")), "faceimg", "",
                    "smallfaceimg", "", "introduce", "", "maintype", main, "subtype", sub,
                    "thirdtype", req.i("thirdtype", 0), "typename", req.p("typename"),
                    "teacheruserid", req.uid(), "addtime", now()));
            return ok();
        });

        // ---- managers ----
        s.on("Room", "AddRoomManager", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            if (!canManage(db, room, req.uid())) return fail("没有权限添加管理员");
            String who = req.p("teacheruserid");
            if (user(db, who) == null) return fail("用户不存在");
            if (!canManage(db, room, who)) {
                db.insert("managers", Db.row("rid", num(req.p("rid")), "userid", who, "addtime", now()));
                user(db, who).put("hasotherroom", 1);
            }
            return ok();
        });
        s.on("Room", "QueryRoomManagerList", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            String rid = str(room.get("id"));
            List<String> ids = new ArrayList<>();
            ids.add(str(room.get("ownerid")));
            for (Map<String, Object> m : db.where("managers", r -> rid.equals(str(r.get("rid"))))) ids.add(str(m.get("userid")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> u = user(db, id);
                if (u == null) continue;
                Map<String, Object> t = TeacherActions.teacherRow(db, rid, id);
                boolean creator = id.equals(str(room.get("ownerid")));
                out.add(Db.row("userid", id, "headimg", u.get("headimg"),
                        "name", t != null ? t.get("teachername") : encode(nameOf(u)),
                        "iscreator", creator ? 1 : 0, "ismanager", 1, "isteacher", isTeacher(db, rid, id) ? 1 : 0));
            }
            return okList(StoreServer.page(out, req), req);
        });

        // ---- concerns (follows) of rooms ----
        s.on("Room", "AddRoomConcern", req -> {
            if (user(db, req.uid()) == null) return fail("请先登录");
            if (db.find("rooms", "id", req.p("concern_rid")) == null) return fail("机构不存在");
            if (!concerns(db, req.uid(), req.p("concern_rid"))) {
                db.insert("concerns", Db.row("userid", req.uid(), "concern_rid", req.p("concern_rid"), "addtime", now()));
            }
            return ok();
        });
        s.on("Room", "DeleteRoomConcern", req -> {
            db.table("concerns").removeIf(r -> req.uid().equals(str(r.get("userid")))
                    && req.p("concern_rid").equals(str(r.get("concern_rid"))));
            return ok();
        });
        s.on("room", "GetConcernRooms", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.where("concerns", r -> req.uid().equals(str(r.get("userid"))) && r.get("concern_rid") != null)) {
                Map<String, Object> room = db.find("rooms", "id", c.get("concern_rid"));
                if (room != null) out.add(roomJson(db, room, req.uid()));
            }
            if (emptyFirstPage(out, req)) return fail("暂无收藏");
            return okList(StoreServer.page(out, req), req);
        });

        // ---- share links: a plain page on this server ----
        s.on("room", "GetRoomShareUrl", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            return share(req, decode(str(room.get("roomname"))), "欢迎来到" + decode(str(room.get("roomname"))),
                    "kind=room&rid=" + room.get("id"), str(room.get("faceimg")));
        });
        s.on("room", "GetRoomTeacherShareUrl", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            Map<String, Object> u = user(db, req.p("teacheruserid"));
            if (room == null || u == null) return fail("老师不存在");
            Map<String, Object> t = TeacherActions.teacherJson(db, str(room.get("id")), req.p("teacheruserid"));
            String name = decode(str(t.get("teachername")));
            return share(req, name, name + "老师的主页 - " + decode(str(room.get("roomname"))),
                    "kind=teacher&rid=" + room.get("id") + "&teacheruserid=" + u.get("id"), str(t.get("faceimg")));
        });
        s.on("Room", "SharePage", req -> {
            String title;
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            switch (req.p("kind")) {
                case "room": title = room == null ? "" : decode(str(room.get("roomname"))); break;
                case "teacher": title = decode(str(TeacherActions.teacherJson(db, req.p("rid"), req.p("teacheruserid")).get("teachername"))) + "老师"; break;
                case "coupon": title = "优惠券"; break;
                default: title = "邀请";
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h3>"
                    + html(title) + "</h3><p>" + (room == null ? "" : html(decode(str(room.get("introduce"))))) + "</p></body></html>";
        });

        // ---- EnrollUser: the home page's free sign-up form ----
        s.on("EnrollUser", "AddCommonEnrollUser", req -> {
            if (!req.p("phone").matches("1\\d{10}")) return fail("手机号码格式不正确");
            if (req.p("name").isEmpty()) return fail("请填写姓名");
            db.insert("enrollusers", Db.row("userid", req.uid(), "phone", req.p("phone"), "name", req.p("name"),
                    "gradename", req.p("gradename"), "lessonname", req.p("lessonname"), "addtime", now()));
            return ok();
        });
    }

    /** A room the user creates: he owns it and is its first teacher. */
    static Map<String, Object> newRoom(Db db, Map<String, Object> owner, String roomName, int roomType) {
        int id = db.nextId("rooms");
        Map<String, Object> room = db.insert("rooms", Db.row("id", id, "rid", id, "roomname", roomName,
                "faceimg", "", "bgimg", "", "introduce", "", "roomcode", String.valueOf(100000 + id),
                "roomidentity", 3, "roomtype", roomType, "roomtypename", typeName(db, roomType), "viproom", 0,
                "sharepercent", 0, "ownerid", str(owner.get("id")), "estimateincome", 0, "withdrawcash", 0,
                "hadwithdrawcash", 0, "withdraw_wxaccount", "", "withdraw_wxaccountname", "",
                "withdraw_alipayaccount", "", "withdraw_alipayaccountname", "", "addtime", now()));
        owner.put("hasownerroom", 1);
        owner.put("bindrid", id);
        TeacherActions.ensureTeacher(db, String.valueOf(id), str(owner.get("id")));
        return room;
    }

    /** A room as JsonParser.parseSchools reads it, with the caller's flags and the counts. */
    static Map<String, Object> roomJson(Db db, Map<String, Object> room, String uid) {
        Map<String, Object> m = new LinkedHashMap<>(room);
        String rid = str(room.get("id"));
        boolean creator = uid.equals(str(room.get("ownerid")));
        boolean manager = canManage(db, room, uid);
        m.put("rid", rid);
        m.put("iscreator", creator ? 1 : 0);
        m.put("ismanager", manager ? 1 : 0);
        m.put("isteacher", isTeacher(db, rid, uid) ? 1 : 0);
        m.put("isconcern", concerns(db, uid, rid) ? 1 : 0);
        m.put("fanscount", db.where("concerns", r -> rid.equals(str(r.get("concern_rid")))).size());
        m.put("teachercount", db.where("teachers", r -> rid.equals(str(r.get("rid")))).size());
        m.put("payusercounts", db.where("classusers", r -> rid.equals(str(r.get("rid")))).size());
        double pays = 0;
        for (Map<String, Object> o : db.where("orders", r -> rid.equals(str(r.get("rid"))) && num(r.get("paystate")) == 1)) {
            pays += dbl(o.get("paymoney"));
        }
        m.put("totalpays", pays);
        if (!manager) m.keySet().removeIf(k -> k.startsWith("withdraw_"));
        m.remove("ownerid");
        return m;
    }

    static boolean canManage(Db db, Map<String, Object> room, String uid) {
        String rid = str(room.get("id"));
        return !uid.isEmpty() && (uid.equals(str(room.get("ownerid")))
                || !db.where("managers", r -> rid.equals(str(r.get("rid"))) && uid.equals(str(r.get("userid")))).isEmpty());
    }

    static boolean isTeacher(Db db, String rid, String uid) {
        return !db.where("teachers", r -> rid.equals(str(r.get("rid"))) && uid.equals(str(r.get("userid")))).isEmpty();
    }

    static boolean concerns(Db db, String uid, String rid) {
        return !db.where("concerns", r -> uid.equals(str(r.get("userid"))) && rid.equals(str(r.get("concern_rid")))).isEmpty();
    }

    /** The name of a lesson type from the catalogue (lessontypes: id, name), or "". */
    @SuppressWarnings("unchecked")
    static String typeName(Db db, int typeId) {
        Object types = db.catalog.get("lessontypes");
        if (types instanceof List) {
            for (Object t : (List<Object>) types) {
                if (t instanceof Map && num(((Map<String, Object>) t).get("id")) == typeId) return str(((Map<String, Object>) t).get("name"));
            }
        }
        return "";
    }

    /** A share answer as RoomShareUrlThread reads it: title in msg, sharecontent, shareurl, shareimage. */
    static Map<String, Object> share(StoreServer.Req req, String title, String content, String query, String image) {
        Map<String, Object> m = ok();
        String url = req.baseUrl + "indexapp.php?c=Room&a=SharePage&" + query;
        m.put("msg", encode(title));
        m.put("title", encode(title));
        m.put("sharecontent", encode(content));
        m.put("shareurl", url);
        m.put("url", url);
        m.put("shareimage", image.isEmpty() ? "" : prefix(req) + image);
        return m;
    }

    /** Serves the catalogue-named image as the plain placeholder file from the uploads. */
    static void placeholder(Db db, String name) {
        if (name.isEmpty() || db.uploads.containsKey(name)) return;
        try (java.io.InputStream in = RoomActions.class.getResourceAsStream("placeholder.png")) {
            StoreServer.Upload u = new StoreServer.Upload();
            u.fileName = name;
            u.contentType = "image/png";
            u.data = in.readAllBytes();
            db.uploads.put(name, u);
        } catch (Exception e) {
            throw new IllegalStateException("placeholder.png", e);
        }
    }

    // ---- answers and small helpers shared by the *Actions classes ----

    /** code 200 with success true (most callers check both). */
    static Map<String, Object> ok() {
        Map<String, Object> m = StoreServer.ok();
        m.put("success", true);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = StoreServer.fail(msg);
        m.put("success", false);
        return m;
    }

    /** ok() with the rows under "list" and the uploads prefix the app joins to file names. */
    static Map<String, Object> okList(List<? extends Map<String, Object>> rows, StoreServer.Req req) {
        Map<String, Object> m = ok();
        m.put("imgprefix", prefix(req));
        m.put("list", rows);
        return m;
    }

    /**
     * Some lists' screens show their empty state only for a first page that is not success: an empty
     * list answers so on its first page (code 0 with a msg); a later page past the end stays an empty success.
     */
    static boolean emptyFirstPage(List<?> rows, StoreServer.Req req) {
        return rows.isEmpty() && req.i("pageno", 1) <= 1;
    }

    static String prefix(StoreServer.Req req) {
        return req.baseUrl + "upload/";
    }

    static Map<String, Object> user(Db db, String id) {
        return id == null || id.isEmpty() ? null : db.find("users", "id", id);
    }

    static String nameOf(Map<String, Object> user) {
        String name = str(user.get("uname"));
        return name.isEmpty() ? "用户" + user.get("id") : name;
    }

    static String firstOf(StoreServer.Req req, String... keys) {
        for (String k : keys) if (!req.p(k).trim().isEmpty()) return req.p(k).trim();
        return "";
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static int num(Object o) {
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
