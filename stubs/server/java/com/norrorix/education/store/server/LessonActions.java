/*
 * Back-end stand-in (see StoreServer): the "Lesson" controller — the lesson-type catalogue (catalog.json:
 * lessontypes with their parentid/thirdtypeid levels, lessonthirdtypes with the grade level, coversources),
 * lessons and their classes, audition applications, share pages and teacher invitations. Also the lesson
 * and class JSON (lessonJson, classJson) the other *Actions classes answer with.
 *
 * Tables: lessons (id, rid, lessonname, faceimg, smallfaceimg, introduce, maintype, subtype, thirdtype,
 * typename, teacheruserid, sortnum, viewcounts, addtime); classes (id, rid, lessonid and the CLASS_FIELDS
 * below, addtime); invites. Names stay as the app sent them (URL-encoded where it encodes them) and the app
 * decodes them. Sign-ups are ScheduleActions' "classusers".
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LessonActions {

    static final String[] LESSON_FIELDS = {"lessonname", "introduce", "faceimg", "maintype", "subtype", "thirdtype",
            "typename", "teacheruserid"};
    /** The class fields as AddClass / UpdateClass / AddLessonClass name them. */
    static final String[] CLASS_FIELDS = {"classname", "introduce", "democlass", "classmode", "classmodename",
            "classperiod", "classperiodname", "classcycle", "startdate", "enddate", "starttime", "endtime",
            "totalnumber", "unitprice", "totalprice", "actualprice", "discount", "ispublish"};
    private static final List<String> NUMBERS = List.of("maintype", "subtype", "thirdtype", "democlass", "classmode",
            "classperiod", "totalnumber", "ispublish");
    private static final List<String> PRICES = List.of("unitprice", "totalprice", "actualprice");

    static void register(StoreServer s) {
        Db db = s.db;
        for (Map<String, Object> c : catalogList(db, "coversources")) {
            placeholder(db, str(c.get("faceimg")));
            placeholder(db, str(c.get("smallfaceimg")));
        }

        // ---- the type catalogue: first level parentid 0, second by parentid, third by the second's thirdtypeid ----
        s.on("Lesson", "QueryLessonType", req -> okList(catalogWhere(db, "lessontypes", "parentid", req.i("parentid", 0)), req));
        s.on("Lesson", "QueryLessonThirdType", req ->
                okList(catalogWhere(db, "lessonthirdtypes", "thirdtypeid", req.i("thirdtypeid", 0)), req));
        s.on("Lesson", "QueryCoverSource", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : catalogList(db, "coversources")) {
                if (fits(c, "maintype", req) && fits(c, "subtype", req)) out.add(c);
            }
            return okList(StoreServer.page(out, req), req);
        });

        // ---- lessons ----
        s.on("Lesson", "AddLesson", req -> {
            Object o = newLesson(db, req);
            if (o instanceof String) return fail((String) o);
            Map<String, Object> m = ok();
            m.put("id", ((Map<?, ?>) o).get("id"));
            m.put("imgprefix", prefix(req));
            return m;
        });
        s.on("Lesson", "AddLessonClass", req -> {
            // a lesson together with its first class (the audition class of the new-lesson screen)
            Object o = newLesson(db, req);
            if (o instanceof String) return fail((String) o);
            @SuppressWarnings("unchecked") Map<String, Object> lesson = (Map<String, Object>) o;
            Map<String, Object> cls = newClass(db, req, lesson);
            return okList(List.of(Db.row("id", lesson.get("id"), "classid", cls.get("id"))), req);
        });
        s.on("Lesson", "UpdateLesson", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null) return fail("课程不存在");
            if (!mayEdit(db, lesson, req.uid())) return fail("没有权限");
            put(lesson, req, LESSON_FIELDS);
            if (req.params.containsKey("faceimg")) lesson.put("smallfaceimg", req.p("faceimg"));
            return ok();
        });
        s.on("Lesson", "DeleteLesson", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null) return fail("课程不存在");
            if (!mayEdit(db, lesson, req.uid())) return fail("没有权限");
            String id = str(lesson.get("id"));
            if (!db.where("classusers", u -> id.equals(str(u.get("lessonid")))).isEmpty()) return fail("已有学员报名，不能删除");
            for (Map<String, Object> c : db.where("classes", c -> id.equals(str(c.get("lessonid"))))) deleteClass(db, c);
            for (Map<String, Object> w : db.where("coursewares", w -> id.equals(str(w.get("lessonid"))))) {
                CoursewareActions.deleteWare(db, str(w.get("id")));
            }
            db.delete("lessons", "id", id);
            return ok();
        });
        s.on("Lesson", "QueryLesson", req -> {
            // the lessons of a school (queryrid), or the caller's own where none is named
            String rid = req.p("queryrid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : newestFirst(db.table("lessons"))) {
                if (rid.isEmpty() ? req.uid().equals(str(l.get("teacheruserid"))) : rid.equals(str(l.get("rid")))) {
                    out.add(lessonJson(db, l));
                }
            }
            Map<String, Object> m = okList(StoreServer.page(out, req), req);
            roomInfo(db, m, rid, req);
            m.put("path", prefix(req));
            return m;
        });
        s.on("Lesson", "QueryLessonCanOrder", req -> {
            // lessons with a published class (of the democlass kind when asked), by the tab's filters
            int demo = req.i("democlass", -1), level = req.i("level", 0);
            String rid = req.p("rid"), name = req.p("lessonname").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : newestFirst(db.table("lessons"))) {
                if (!rid.isEmpty() && !rid.equals(str(l.get("rid")))) continue;
                if (req.p("removelessonid").equals(str(l.get("id")))) continue;
                if (!req.p("teacheruserid").isEmpty() && !req.p("teacheruserid").equals(str(l.get("teacheruserid")))) continue;
                if (!same(l, "maintype", req) || !same(l, "subtype", req) || !same(l, "thirdtype", req)) continue;
                if (level > 0 && levelOf(db, l) != level) continue;
                if (!name.isEmpty() && !decode(str(l.get("lessonname"))).contains(name)
                        && !decode(str(l.get("typename"))).contains(name)) continue;
                if (canOrder(db, l, demo)) out.add(lessonJson(db, l));
            }
            Map<String, Object> m = okList(StoreServer.page(out, req), req);
            m.put("recordcount", out.size());
            roomInfo(db, m, rid, req);
            return m;
        });
        s.on("Lesson", "QueryRecommendLessons", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : newestFirst(db.table("lessons"))) if (canOrder(db, l, -1)) out.add(lessonJson(db, l));
            out.sort(Comparator.comparingInt((Map<String, Object> l) -> -num(l.get("enrollcounts")))
                    .thenComparingInt(l -> -num(l.get("viewcounts"))));
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Lesson", "QueryOneLesson", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null) return fail("课程不存在");
            lesson.put("viewcounts", num(lesson.get("viewcounts")) + 1);
            Map<String, Object> m = okList(List.of(lessonJson(db, lesson)), req);
            roomInfo(db, m, str(lesson.get("rid")), req);
            return m;
        });
        s.on("Lesson", "QueryStudentSourceLesson", req -> {
            // the caller's own lessons (those in a room he owns first): the quick class wizard puts his class there
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : db.where("lessons", l -> req.uid().equals(str(l.get("teacheruserid"))))) {
                Map<String, Object> room = db.find("rooms", "id", l.get("rid"));
                if (room != null && req.uid().equals(str(room.get("ownerid")))) out.add(0, lessonJson(db, l));
                else out.add(lessonJson(db, l));
            }
            if (out.isEmpty()) return fail("请先设置您的教学类型");
            return okList(out, req);
        });

        // ---- classes ----
        s.on("Lesson", "AddClass", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null) return fail("课程不存在");
            if (!mayEdit(db, lesson, req.uid())) return fail("没有权限");
            if (req.p("classname").isEmpty()) return fail("请先设置班级名");
            Map<String, Object> m = ok();
            m.put("id", newClass(db, req, lesson).get("id"));
            return m;
        });
        s.on("Lesson", "UpdateClass", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            if (!mayEdit(db, db.find("lessons", "id", cls.get("lessonid")), req.uid())) return fail("没有权限");
            put(cls, req, CLASS_FIELDS);
            ScheduleActions.syncCatalogs(db, cls);
            return ok();
        });
        s.on("Lesson", "CopyClass", req -> {
            // a new class like the given one, on the dates and times the dialog chose
            Map<String, Object> from = db.find("classes", "id", req.p("classid"));
            if (from == null) return fail("班级不存在");
            if (!mayEdit(db, db.find("lessons", "id", from.get("lessonid")), req.uid())) return fail("没有权限");
            Map<String, Object> cls = new LinkedHashMap<>(from);
            cls.remove("id");
            for (String k : new String[]{"startdate", "enddate", "starttime", "endtime"}) {
                if (req.params.containsKey(k)) cls.put(k, req.p(k));
            }
            cls.put("addtime", now());
            db.insert("classes", cls);
            ScheduleActions.syncCatalogs(db, cls);
            Map<String, Object> m = ok();
            m.put("id", cls.get("id"));
            return m;
        });
        s.on("Lesson", "DeleteClass", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            if (!mayEdit(db, db.find("lessons", "id", cls.get("lessonid")), req.uid())) return fail("没有权限");
            if (!db.where("classusers", u -> str(cls.get("id")).equals(str(u.get("classid")))).isEmpty()) {
                return fail("已有学员报名，不能删除");
            }
            deleteClass(db, cls);
            return ok();
        });
        s.on("Lesson", "QueryClass", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(db.table("classes"))) {
                if (!req.p("lessonid").isEmpty() && !req.p("lessonid").equals(str(c.get("lessonid")))) continue;
                if (!req.p("classid").isEmpty() && !req.p("classid").equals(str(c.get("id")))) continue;
                if (!req.p("rid").isEmpty() && !req.p("rid").equals(str(c.get("rid")))) continue;
                if (!same(c, "classmode", req)) continue;
                if (req.params.containsKey("ispublish") && req.i("ispublish", 0) != num(c.get("ispublish"))) continue;
                out.add(classJson(db, c));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Lesson", "QueryClassCanOrder", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null) return fail("课程不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : db.where("classes", c -> str(lesson.get("id")).equals(str(c.get("lessonid"))))) {
                if (num(c.get("ispublish")) == 1) out.add(classJson(db, c));
            }
            Map<String, Object> m = okList(StoreServer.page(out, req), req);
            String tid = str(lesson.get("teacheruserid"));
            Map<String, Object> t = tid.isEmpty() ? Db.row() : TeacherActions.teacherJson(db, str(lesson.get("rid")), tid);
            m.put("teacheruserid", tid);
            m.put("teachername", str(t.get("teachername")));
            m.put("teacherfaceimg", str(t.get("faceimg")));
            return m;
        });

        // ---- audition applications: the sign-ups of a school's audition classes ----
        s.on("Lesson", "QueryFreeClassApply", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cu : newestFirst(ScheduleActions.signUps(db))) {
                Map<String, Object> cls = db.find("classes", "id", cu.get("classid"));
                if (cls == null || num(cls.get("democlass")) != 1 || !req.p("rid").equals(str(cls.get("rid")))) continue;
                Map<String, Object> m = ScheduleActions.signUpJson(db, cu, cls);
                m.put("isconfirm", String.valueOf(num(cu.get("isconfirm"))));
                out.add(m);
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Lesson", "UpdateFreeClassConfirm", req -> {
            // isconfirm 1 confirms the application, 2 ignores it
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            if (!mayEdit(db, db.find("lessons", "id", cls.get("lessonid")), req.uid())) return fail("没有权限");
            for (Map<String, Object> cu : ScheduleActions.signUps(db)) {
                if (str(cls.get("id")).equals(str(cu.get("classid"))) && req.p("catalog_index").equals(str(cu.get("catalog_index")))) {
                    cu.put("isconfirm", req.i("isconfirm", 0));
                    return ok();
                }
            }
            return fail("申请不存在");
        });

        // ---- sharing ----
        s.on("Lesson", "GetLessonShareUrl", req -> {
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            if (lesson == null) return fail("课程不存在");
            return shareAnswer(db, req, lesson, null);
        });
        s.on("Lesson", "GetClassShareUrl", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            return shareAnswer(db, req, db.find("lessons", "id", cls.get("lessonid")), cls);
        });
        s.on("Lesson", "SharePage", req -> {
            // the plain page a share link opens
            Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            String title = lesson == null ? "课程" : decode(str(lesson.get("lessonname")));
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(html(title)).append("</title></head><body><h3>").append(html(title)).append("</h3>");
            if (cls != null) b.append("<p>").append(html(decode(str(cls.get("classname"))))).append("</p>");
            if (lesson != null) {
                Map<String, Object> room = db.find("rooms", "id", lesson.get("rid"));
                b.append("<p>").append(html(decode(str(lesson.get("typename"))))).append("</p>");
                if (room != null) b.append("<p>").append(html(decode(str(room.get("roomname"))))).append("</p>");
            }
            return b.append("</body></html>").toString();
        });
        s.on("Lesson", "InviteTeacher", req -> {
            // an invitation link (with @1 for the code, as JsonParser.parseInviteUrl fills it in) to the school's page
            Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
            if (room == null) return fail("机构不存在");
            if (!canManage(db, room, req.uid())) return fail("没有权限");
            String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
            db.insert("invites", Db.row("invitecode", code, "rid", num(req.p("rid")), "lessonid", req.i("lessonid", 0),
                    "userid", req.uid(), "addtime", now()));
            return okList(List.of(Db.row("inviteurl", req.baseUrl + "indexapp.php?c=Room&a=SharePage&kind=invite&rid="
                    + room.get("id") + "&invitecode=@1", "invitecode", code)), req);
        });
    }

    // ---- lessons and classes ----

    private static Object newLesson(Db db, StoreServer.Req req) {
        if (user(db, req.uid()) == null) return "请先登录";
        Map<String, Object> room = db.find("rooms", "id", req.p("rid"));
        if (room == null) return "机构不存在";
        if (!canManage(db, room, req.uid()) && !isTeacher(db, str(room.get("id")), req.uid())) return "没有权限";
        if (req.p("lessonname").trim().isEmpty()) return "课程名称不能为空";
        Map<String, Object> lesson = Db.row("rid", num(room.get("id")), "teacheruserid", req.uid(), "thirdtype", 0);
        put(lesson, req, LESSON_FIELDS);
        if (str(lesson.get("teacheruserid")).isEmpty()) lesson.put("teacheruserid", req.uid()); // the app may send it empty
        lesson.put("smallfaceimg", req.p("faceimg"));
        lesson.put("sortnum", 0);
        lesson.put("viewcounts", 0);
        lesson.put("addtime", now());
        return db.insert("lessons", lesson);
    }

    private static Map<String, Object> newClass(Db db, StoreServer.Req req, Map<String, Object> lesson) {
        Map<String, Object> cls = Db.row("rid", num(lesson.get("rid")), "lessonid", num(lesson.get("id")), "ispublish", 1);
        put(cls, req, CLASS_FIELDS);
        cls.put("addtime", now());
        db.insert("classes", cls);
        ScheduleActions.syncCatalogs(db, cls);
        return cls;
    }

    private static void deleteClass(Db db, Map<String, Object> cls) {
        String id = str(cls.get("id"));
        db.table("catalogs").removeIf(r -> id.equals(str(r.get("classid"))));
        db.table("classcoursewares").removeIf(r -> id.equals(str(r.get("classid"))));
        db.delete("classes", "id", id);
    }

    /** Copies the params the app sent into the row (numbers as numbers, names as sent). */
    private static void put(Map<String, Object> row, StoreServer.Req req, String[] fields) {
        for (String k : fields) {
            if (!req.params.containsKey(k)) continue;
            row.put(k, NUMBERS.contains(k) ? num(req.p(k)) : PRICES.contains(k) ? dbl(req.p(k)) : req.p(k));
        }
    }

    /** The school's manager or teacher, or the lesson's own teacher. */
    static boolean mayEdit(Db db, Map<String, Object> lesson, String uid) {
        if (lesson == null || uid.isEmpty()) return false;
        Map<String, Object> room = db.find("rooms", "id", lesson.get("rid"));
        return uid.equals(str(lesson.get("teacheruserid")))
                || room != null && (canManage(db, room, uid) || isTeacher(db, str(room.get("id")), uid));
    }

    private static boolean canOrder(Db db, Map<String, Object> lesson, int democlass) {
        String id = str(lesson.get("id"));
        return !db.where("classes", c -> id.equals(str(c.get("lessonid"))) && num(c.get("ispublish")) == 1
                && (democlass < 0 || num(c.get("democlass")) == democlass)).isEmpty();
    }

    /** The grade level of the lesson's third type (lessonthirdtypes), 0 without one. */
    static int levelOf(Db db, Map<String, Object> lesson) {
        for (Map<String, Object> t : catalogList(db, "lessonthirdtypes")) {
            if (num(t.get("id")) == num(lesson.get("thirdtype"))) return num(t.get("level"));
        }
        return 0;
    }

    /** A lesson as JsonParser.parseLessons and MyWareFragment read it, with the counts and prices of its classes. */
    static Map<String, Object> lessonJson(Db db, Map<String, Object> lesson) {
        Map<String, Object> m = new LinkedHashMap<>(lesson);
        String id = str(lesson.get("id"));
        for (String k : new String[]{"faceimg", "smallfaceimg", "introduce", "typename", "teacheruserid", "playdemourl", "addtime"}) {
            m.putIfAbsent(k, "");
        }
        for (String k : new String[]{"maintype", "subtype", "thirdtype", "sortnum", "viewcounts"}) m.put(k, num(m.get(k)));
        List<Map<String, Object>> classes = db.where("classes", c -> id.equals(str(c.get("lessonid"))) && num(c.get("ispublish")) == 1);
        for (int demo = 1; demo >= 0; demo--) {
            String p = demo == 1 ? "democlass" : "orderclass";
            Map<String, Object> min = null;
            int n = 0;
            String date = "";
            for (Map<String, Object> c : classes) {
                if (num(c.get("democlass")) != demo) continue;
                n++;
                if (min == null || dbl(c.get("actualprice")) < dbl(min.get("actualprice"))) min = c;
                String d = ScheduleActions.classStart(c).toString();
                if (date.isEmpty() || d.compareTo(date) < 0) date = d;
            }
            if (demo == 1) m.put("democlassnums", n);
            m.put(p + "minprice", min == null ? 0 : dbl(min.get("actualprice")));
            m.put(p + "unitprice", min == null ? 0 : dbl(min.get("unitprice")));
            m.put(p + "totalprice", min == null ? 0 : dbl(min.get("totalprice")));
            m.put(p + "enrolldate", date);
        }
        List<Map<String, Object>> users = db.where("classusers", u -> id.equals(str(u.get("lessonid"))));
        double money = 0;
        int payers = 0;
        for (Map<String, Object> u : users) {
            money += dbl(u.get("paymoney"));
            if (dbl(u.get("paymoney")) > 0) payers++;
        }
        m.put("enrollcounts", users.size());
        m.put("payusercounts", payers);
        m.put("makemoney", (int) money);
        double score = 0;
        List<Map<String, Object>> comments = db.where("comments", c -> id.equals(str(c.get("lessonid"))) && num(c.get("parentid")) == 0);
        for (Map<String, Object> c : comments) score += dbl(c.get("score"));
        m.put("lessonscore", comments.isEmpty() ? 0 : score / comments.size());
        m.put("level", levelOf(db, lesson));
        return m;
    }

    /** A class as JsonParser.parseClasses reads it, with its lesson's and school's names. */
    static Map<String, Object> classJson(Db db, Map<String, Object> cls) {
        Map<String, Object> m = new LinkedHashMap<>(cls);
        for (String k : CLASS_FIELDS) m.putIfAbsent(k, NUMBERS.contains(k) || PRICES.contains(k) ? 0 : "");
        Map<String, Object> lesson = db.find("lessons", "id", cls.get("lessonid"));
        Map<String, Object> room = db.find("rooms", "id", cls.get("rid"));
        m.put("classid", cls.get("id"));
        m.put("lessonname", lesson == null ? "" : str(lesson.get("lessonname")));
        m.put("typename", lesson == null ? "" : str(lesson.get("typename")));
        m.put("lessonfaceimg", lesson == null ? "" : str(lesson.get("faceimg")));
        m.put("teacheruserid", lesson == null ? "" : str(lesson.get("teacheruserid")));
        m.put("roomname", room == null ? "" : str(room.get("roomname")));
        m.put("roomfaceimg", room == null ? "" : str(room.get("faceimg")));
        m.put("enrollnums", db.where("classusers", u -> str(cls.get("id")).equals(str(u.get("classid")))).size());
        List<java.time.LocalDate> dates = ScheduleActions.classDates(cls);
        m.put("startdate", dates.get(0).toString());
        if (str(cls.get("enddate")).isEmpty()) m.put("enddate", dates.get(dates.size() - 1).toString());
        m.put("starttime", ScheduleActions.hms(str(cls.get("starttime"))));
        m.put("endtime", ScheduleActions.hms(str(cls.get("endtime"))));
        // a session's length in minutes, from the class's own times (the sign-up list shows it)
        m.put("classhour", java.time.Duration.between(java.time.LocalTime.parse(str(m.get("starttime"))),
                java.time.LocalTime.parse(str(m.get("endtime")))).toMinutes());
        // the app divides by the period when it lists the next start dates (StoreUtils.buildEnrollDates)
        if (num(cls.get("classperiod")) <= 0) m.put("classperiod", 7);
        return m;
    }

    private static Map<String, Object> shareAnswer(Db db, StoreServer.Req req, Map<String, Object> lesson, Map<String, Object> cls) {
        if (lesson == null) return fail("课程不存在");
        Map<String, Object> room = db.find("rooms", "id", lesson.get("rid"));
        String lessonName = decode(str(lesson.get("lessonname")));
        String title = cls == null ? lessonName : decode(str(cls.get("classname")));
        String content = cls == null ? (room == null ? "" : decode(str(room.get("roomname")))) + " " + decode(str(lesson.get("typename")))
                : lessonName;
        Map<String, Object> m = ok();
        m.put("msg", encode(title));
        m.put("sharecontent", encode(content.trim()));
        m.put("shareurl", req.baseUrl + "indexapp.php?c=Lesson&a=SharePage&lessonid=" + lesson.get("id")
                + (cls == null ? "" : "&classid=" + cls.get("id")));
        m.put("shareimage", str(lesson.get("faceimg")).isEmpty() ? "" : prefix(req) + lesson.get("faceimg"));
        return m;
    }

    /** The school fields some lesson lists carry beside the list (QueryLessonBean, MyWareFragment). */
    private static void roomInfo(Db db, Map<String, Object> m, String rid, StoreServer.Req req) {
        Map<String, Object> room = rid.isEmpty() ? null : db.find("rooms", "id", rid);
        m.put("rid", num(rid));
        m.put("roomname", room == null ? "" : str(room.get("roomname")));
        m.put("roomfaceimg", room == null ? "" : str(room.get("faceimg")));
    }

    private static boolean same(Map<String, Object> row, String key, StoreServer.Req req) {
        int want = req.i(key, 0);
        return want <= 0 || num(row.get(key)) == want;
    }

    private static boolean fits(Map<String, Object> row, String key, StoreServer.Req req) {
        return num(row.get(key)) == 0 || same(row, key, req);
    }

    // ---- small helpers shared by the schedule, courseware and homework actions ----

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingInt((Map<String, Object> r) -> -num(r.get("id"))));
        return out;
    }

    /** A catalogue list of catalog.json, whole numbers as numbers without ".0" (Gson reads them as doubles). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> catalogList(Db db, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object list = db.catalog.get(key);
        if (!(list instanceof List)) return out;
        for (Object o : (List<Object>) list) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                Object v = e.getValue();
                m.put(e.getKey(), v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).intValue() : v);
            }
            out.add(m);
        }
        return out;
    }

    static List<Map<String, Object>> catalogWhere(Db db, String key, String field, int value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : catalogList(db, key)) if (num(m.get(field)) == value) out.add(m);
        return out;
    }
}
