/*
 * Back-end stand-in (see StoreServer): "Collection" (lessons a user keeps), "Comment" (lesson comments
 * with a star score) and "DiscountCode" (coupons a school issues for itself, a lesson or a class).
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers on the server's c/a table for kept lessons, lesson comments and coupons, all
 * reading and writing the shared Db tables collections, comments, coupons and orders. Adding a
 * collection twice keeps a single row, and a query that names a lessonid answers success or
 * failure rather than a list. Comments are listed by lesson and parent id, newest first, by
 * reversing insertion order. A coupon counts one use for each paid order (paystate 1) whose
 * discountcode holds its id. It is usable when its room matches, it has not expired, its lesson
 * and class are zero or match the order's, and it has fewer uses than totalnumber. Expiry compares
 * the deadline's first twelve digits, padded with zeros, against the current time's.
 */
class SocialActions {

    static void register(StoreServer s) {
        Db db = s.db;

        // ---- collections ----
        s.on("Collection", "AddCollection", req -> {
            if (user(db, req.uid()) == null) return fail("请先登录");
            if (db.find("lessons", "id", req.p("lessonid")) == null) return fail("课程不存在");
            if (collection(db, req.uid(), req.p("lessonid")) == null) {
                db.insert("collections", Db.row("userid", req.uid(), "rid", req.p("rid"), "lessonid", req.p("lessonid"), "addtime", now()));
            }
            return ok();
        });
        s.on("Collection", "CancelCollection", req -> {
            db.table("collections").remove(collection(db, req.uid(), req.p("lessonid")));
            return ok();
        });
        s.on("Collection", "QueryCollections", req -> {
            if (!req.p("lessonid").isEmpty()) {
                // one lesson: success means the user keeps it
                return collection(db, req.uid(), req.p("lessonid")) != null ? ok() : fail("未收藏");
            }
            String rid = req.p("queryrid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.where("collections", r -> req.uid().equals(r.get("userid")))) {
                Map<String, Object> lesson = db.find("lessons", "id", c.get("lessonid"));
                if (lesson != null && (num(rid) <= 0 || rid.equals(str(lesson.get("rid"))))) out.add(LessonActions.lessonJson(db, lesson));
            }
            return okList(StoreServer.page(out, req), req);
        });

        // ---- comments ----
        s.on("Comment", "AddLessonComment", req -> {
            if (user(db, req.uid()) == null) return fail("请先登录");
            if (db.find("lessons", "id", req.p("lessonid")) == null) return fail("课程不存在");
            if (req.p("content").trim().isEmpty()) return fail("评论内容不能为空");
            int id = db.nextId("comments");
            db.insert("comments", Db.row("id", id, "commentid", id, "userid", req.uid(), "rid", num(req.p("rid")),
                    "lessonid", num(req.p("lessonid")), "classid", req.i("classid", 0), "score", req.d("score", 5),
                    "faceimg", req.p("faceimg"), "smallfaceimg", req.p("faceimg"), "nickname", req.p("nickname"),
                    "content", req.p("content"), "parentid", req.i("parentid", 0), "parentnickname", "", "replynums", 0,
                    "addtime", now()));
            return ok();
        });
        s.on("Comment", "DeleteLessonComment", req -> {
            Map<String, Object> c = db.find("comments", "id", req.p("commentid"));
            if (c == null) return fail("评论不存在");
            Map<String, Object> room = db.find("rooms", "id", c.get("rid"));
            if (!req.uid().equals(c.get("userid")) && (room == null || !canManage(db, room, req.uid()))) return fail("只能删除自己的评论");
            db.delete("comments", "id", req.p("commentid"));
            return ok();
        });
        s.on("Comment", "QueryLessonComments", req -> {
            List<Map<String, Object>> rows = db.where("comments", r -> req.p("lessonid").equals(str(r.get("lessonid")))
                    && req.i("parentid", 0) == num(r.get("parentid")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = rows.size() - 1; i >= 0; i--) out.add(rows.get(i)); // newest first
            return okList(StoreServer.page(out, req), req);
        });

        // ---- discount codes (coupons) ----
        s.on("DiscountCode", "AddDiscountCodes", req -> {
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            if (!canManage(db, room, req.uid())) return fail("没有权限发放优惠券");
            if (req.d("discountmoney", 0) <= 0) return fail("请填写优惠金额");
            if (req.i("number", 0) <= 0 || req.i("number", 0) > 500) return fail("请填写优惠券数量0-500张");
            if (digits(req.p("deadline")).length() < 8) return fail("请选择优惠券使用期限");
            int id = db.nextId("coupons");
            db.insert("coupons", Db.row("id", id, "discountcodeid", String.valueOf(id), "userid", req.uid(),
                    "rid", num(req.p("rid")), "lessonid", req.i("lessonid", 0), "classid", req.i("classid", 0),
                    "deadline", req.p("deadline"), "discountmoney", req.d("discountmoney", 0),
                    "totalnumber", req.i("number", 0), "addtime", now()));
            return ok();
        });
        s.on("DiscountCode", "QueryDiscountCodes", req -> {
            // flag 1: still valid, 2: expired; scoped by the room, and the lesson/class when sent
            boolean valid = !"2".equals(req.p("flag"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.table("coupons")) {
                if (!req.p("rid").equals(str(c.get("rid")))) continue;
                if (!req.p("lessonid").isEmpty() && req.i("lessonid", 0) != num(c.get("lessonid"))) continue;
                if (!req.p("classid").isEmpty() && req.i("classid", 0) != num(c.get("classid"))) continue;
                if (valid == expired(c)) continue;
                out.add(couponJson(db, c));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("DiscountCode", "QueryOrderClassDiscountCodes", req -> {
            // the coupons that can pay toward this class now: the room's, the lesson's and the class's own
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.table("coupons")) {
                if (usable(db, c, req.p("rid"), req.p("lessonid"), req.p("classid"))) out.add(couponJson(db, c));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("DiscountCode", "GetDiscountCodeShareUrl", req -> {
            Map<String, Object> c = db.find("coupons", "id", req.p("discountcodeid"));
            if (c == null) return fail("优惠券不存在");
            return share(req, "优惠券", "", "kind=coupon&rid=" + str(c.get("rid")) + "&discountcodeid=" + c.get("id"), "");
        });
    }

    private static Map<String, Object> collection(Db db, String uid, String lessonId) {
        for (Map<String, Object> r : db.table("collections")) {
            if (uid.equals(r.get("userid")) && lessonId.equals(str(r.get("lessonid")))) return r;
        }
        return null;
    }

    /** A coupon as JsonParser.parseCoupons reads it: the counts and the lesson/class names. */
    static Map<String, Object> couponJson(Db db, Map<String, Object> c) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        Map<String, Object> lesson = db.find("lessons", "id", c.get("lessonid"));
        Map<String, Object> cls = db.find("classes", "id", c.get("classid"));
        m.put("lessonname", lesson == null ? "" : decode(str(lesson.get("lessonname"))));
        m.put("classname", cls == null ? "" : decode(str(cls.get("classname"))));
        m.put("classmodename", cls == null ? "" : decode(str(cls.get("classmodename"))));
        int used = usedCount(db, c);
        m.put("usednumber", used);
        m.put("userownnumber", used);
        return m;
    }

    /** Whether the coupon can be used toward an order of this class now. */
    static boolean usable(Db db, Map<String, Object> c, String rid, String lessonId, String classId) {
        return rid.equals(str(c.get("rid"))) && !expired(c)
                && (num(c.get("lessonid")) == 0 || num(lessonId) == num(c.get("lessonid")))
                && (num(c.get("classid")) == 0 || num(classId) == num(c.get("classid")))
                && usedCount(db, c) < num(c.get("totalnumber"));
    }

    private static int usedCount(Db db, Map<String, Object> c) {
        String id = str(c.get("id"));
        return db.where("orders", r -> id.equals(r.get("discountcode")) && num(r.get("paystate")) == 1).size();
    }

    /** The deadline ("yyyy-MM-dd  HH:mm" from the app's picker) compared by its digits with now. */
    private static boolean expired(Map<String, Object> c) {
        String d = digits(str(c.get("deadline")));
        String n = digits(now());
        return (d + "000000000000").substring(0, 12).compareTo(n.substring(0, 12)) < 0;
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }
}
