/*
 * Back-end stand-in (see StoreServer): a class's catalogue and sessions — "ClassCatalog", "ClassSchedule"
 * (the calendar's day schedule and its status dots), "ClassHistory" (timetables and class records),
 * "ClassHour" (class hours and the teacher's settlement), "ClassUser" (sign-ups) and Lesson/
 * QueryModifyClassCatalog.
 *
 * A class runs totalnumber sessions from its startdate on the weekdays of its classcycle ("1,3,5",
 * 0 = Sunday; weekly without one), from starttime to endtime. Tables:
 * - catalogs: the class's catalogue entries (classid, catalog_index 1.., catalogname URL-encoded);
 * - classusers: the sign-ups. PayActions' free Unipay/OrderClass writes them: userid, rid, lessonid, classid,
 *   username (URL-encoded as the app sent it), phone, headimg, out_trade_no, paymoney, startdate, enddate,
 *   starttime, endtime (the chosen first session), addtime. Here they get isconfirm (audition applications:
 *   0 new, 1 confirmed, 2 ignored) and catalog_index (an audition sign-up's own session number);
 * - schedules: the signed-up user's sessions (classuserid, userid, classid, catalogid, catalog_index,
 *   planstarttime, planendtime, editnums, mp3filename), made from each sign-up when first needed;
 * - classhistory: the enter/leave records the live class sends;
 * - testrooms: the device-test rooms of the live class (code, userid of the one who opened it).
 * A session's status follows the clock: 0 not started, 2 in class, 1 over.
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

class ScheduleActions {

    static void register(StoreServer s) {
        Db db = s.db;

        // ---- ClassCatalog ----
        s.on("ClassCatalog", "QueryClassModeList", req -> okList(LessonActions.catalogList(db, "classmodes"), req));
        s.on("ClassCatalog", "QueryClassPeriodList", req -> okList(LessonActions.catalogList(db, "classperiods"), req));
        s.on("ClassCatalog", "QueryClassCatalogs", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            syncCatalogs(db, cls);
            int n = num(cls.get("democlass")) == 1 ? Integer.MAX_VALUE : classDates(cls).size();
            List<Map<String, Object>> out = db.where("catalogs", c -> str(cls.get("id")).equals(str(c.get("classid")))
                    && num(c.get("catalog_index")) <= n);
            out.sort(Comparator.comparingInt(c -> num(c.get("catalog_index"))));
            return okList(StoreServer.page(out, req), req);
        });
        s.on("ClassCatalog", "UpdateClassCatalog", req -> {
            Map<String, Object> c = db.find("catalogs", "id", req.p("catalogid"));
            if (c == null) return fail("目录不存在");
            if (!LessonActions.mayEdit(db, db.find("lessons", "id", c.get("lessonid")), req.uid())) return fail("没有权限");
            c.put("catalogname", req.p("catalogname"));
            return ok();
        });
        s.on("ClassCatalog", "QueryNewClassCatalogs", req -> {
            // a class's timetable: the student's own sessions (isstudent 1) or the class's
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            if (req.i("isstudent", 0) == 1) {
                for (Map<String, Object> sc : schedules(db, sc -> req.uid().equals(str(sc.get("userid")))
                        && str(cls.get("id")).equals(str(sc.get("classid"))))) rows.add(sessionJson(db, sc));
            } else {
                rows = classSessions(db, cls);
            }
            // the timetable numbers its rows backwards from recordcount
            rows.sort(Comparator.comparingInt((Map<String, Object> r) -> -num(r.get("catalog_index"))));
            Map<String, Object> m = okList(StoreServer.page(rows, req), req);
            m.put("recordcount", rows.size());
            m.put("date", LocalDate.now().toString());
            return m;
        });
        s.on("ClassCatalog", "UpdateModifyClassCatalog", req -> {
            // moves one session (catalogid is the session), or with a classcycle it and the ones after it
            Map<String, Object> sc = db.find("schedules", "id", req.p("catalogid"));
            if (sc == null || !req.p("classid").equals(str(sc.get("classid")))) return fail("课程不存在");
            if (!LessonActions.mayEdit(db, db.find("lessons", "id", sc.get("lessonid")), req.uid())) return fail("没有权限");
            LocalDate day = date(req.p("startdate"));
            if (day == null || req.p("starttime").isEmpty() || req.p("endtime").isEmpty()) return fail("请设置上课时间");
            List<Map<String, Object>> moved = new ArrayList<>();
            if (req.p("classcycle").isEmpty()) {
                moved.add(sc);
            } else {
                moved = schedules(db, r -> str(sc.get("classuserid")).equals(str(r.get("classuserid")))
                        && num(r.get("catalog_index")) >= num(sc.get("catalog_index")));
                moved.sort(Comparator.comparingInt(r -> num(r.get("catalog_index"))));
            }
            List<LocalDate> days = dates(day, req.p("classcycle"), moved.size());
            for (int i = 0; i < moved.size(); i++) {
                Map<String, Object> r = moved.get(i);
                r.put("planstarttime", days.get(i) + " " + hms(req.p("starttime")));
                r.put("planendtime", days.get(i) + " " + hms(req.p("endtime")));
                r.put("editnums", num(r.get("editnums")) + 1);
                r.put("updatetime", now());
            }
            return ok();
        });
        s.on("Lesson", "QueryModifyClassCatalog", req -> {
            // the school's coming sessions of its formal (democlass 0) or audition classes, one row per student
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> sc : schedules(db, sc -> !over(sc))) {
                Map<String, Object> cls = db.find("classes", "id", sc.get("classid"));
                if (teaches(db, cls, req.uid(), req.p("rid")) && num(cls.get("democlass")) == req.i("democlass", 0)) {
                    rows.add(sessionJson(db, sc));
                }
            }
            if (emptyFirstPage(rows, req)) return fail("暂无课程");
            Map<String, Object> m = okList(StoreServer.page(rows, req), req);
            m.put("date", LocalDate.now().toString());
            return m;
        });

        // ---- ClassSchedule: the calendar ----
        s.on("ClassSchedule", "QueryOnedayClassSchedule", req -> {
            String day = req.p("date");
            Map<String, Object> m = okList(sessions(db, req, sc -> day.equals(day(sc.get("planstarttime")))), req);
            m.put("date", LocalDate.now().toString());
            return m;
        });
        s.on("ClassSchedule", "QueryClassScheduleStatus", req -> {
            // the days of the week that have sessions; no list at all when none (the app checks for it)
            String from = req.p("startdate"), to = req.p("enddate");
            TreeSet<String> days = new TreeSet<>();
            for (Map<String, Object> r : sessions(db, req, sc -> day(sc.get("planstarttime")).compareTo(from) >= 0
                    && day(sc.get("planstarttime")).compareTo(to) <= 0)) days.add(day(r.get("planstarttime")));
            Map<String, Object> m = ok();
            if (!days.isEmpty()) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String d : days) list.add(Db.row("date", d));
                m.put("list", list);
            }
            return m;
        });

        // ---- ClassSchedule: entering the live class (QueryMessageThread) ----
        s.on("ClassSchedule", "QueryLiveRoomInfo", req -> {
            // one session of a class: the caller is its teacher (or the school's manager, identity 1)
            // or one of its signed-up students (0, no pen); everyone else stays out
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            Map<String, Object> me = user(db, req.uid());
            if (cls == null || me == null) return fail("课程不存在");
            String identity = teaches(db, cls, req.uid(), "") ? "1" : ownSignUp(db, req) != null ? "0" : "";
            if (identity.isEmpty()) return fail("你没有报名这个班级");
            for (Map<String, Object> session : classSessions(db, cls)) {
                if (req.p("catalogid").equals(str(session.get("classcatalogid")))) {
                    return liveRoom(req, me, identity, session, "class" + cls.get("id") + "_" + session.get("classcatalogid"));
                }
            }
            return fail("课程不存在");
        });
        s.on("ClassSchedule", "QueryLiveTestRoomInfo", req -> {
            // a device-test room: type 1 opens one of the caller's own under a new test code (shown in
            // its title), type 2 enters one by the code its owner passed on
            Map<String, Object> me = user(db, req.uid());
            if (me == null) return fail("请先登录");
            Map<String, Object> test;
            if (req.i("type", 0) == 1) {
                test = db.insert("testrooms", Db.row("code", String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000)),
                        "userid", req.uid(), "addtime", now()));
            } else {
                test = db.find("testrooms", "code", req.p("code").trim());
                if (test == null) return fail("测试码不存在");
            }
            Map<String, Object> session = Db.row("id", test.get("id"), "lessonname", encode("设备测试（测试码 " + test.get("code") + "）"),
                    "classname", "", "catalogname", "", "catalog_index", "1", "teacherhelpid", 0, "teacherhelp", "");
            return liveRoom(req, me, req.uid().equals(str(test.get("userid"))) ? "1" : "0", session, "test" + test.get("code"));
        });

        // ---- ClassHistory ----
        s.on("ClassHistory", "QueryClassTeacherHistory", req -> historyAnswer(db, req, "0"));
        s.on("ClassHistory", "QueryClassStudentOwnHistory", req -> historyAnswer(db, req, "1"));
        s.on("ClassHistory", "AddClassTeacherHistory", req -> addHistory(db, req, "teacher"));
        s.on("ClassHistory", "AddClassStudentHistory", req -> addHistory(db, req, "student"));
        s.on("ClassHistory", "UpdateClassRecordFile", req -> {
            // the recording of a session: kept on the catalogue entry and on its sessions
            List<Map<String, Object>> rows = new ArrayList<>(schedules(db, r -> req.p("catalogid").equals(str(r.get("catalogid")))));
            Map<String, Object> c = db.find("catalogs", "id", req.p("catalogid"));
            if (c != null) rows.add(c);
            if (rows.isEmpty()) return fail("课程不存在");
            for (Map<String, Object> r : rows) {
                r.put("mp3filename", req.p("mp3filename"));
                r.put("txtfilename", req.p("txtfilename"));
            }
            return ok();
        });

        // ---- ClassHour ----
        s.on("ClassHour", "QueryClassHour", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            int n = classDates(cls).size(), done = finished(cls);
            Map<String, Object> h = Db.row("id", cls.get("id"), "classid", cls.get("id"),
                    "personaltype", num(cls.get("classmode")) == 1 ? 1 : 0, "classnums", signUpsOf(db, cls).size(),
                    "username", teacherName(db, cls), "classname", str(cls.get("classname")), "classhour", n,
                    "finishedclasshour", done, "updatetime", str(cls.get("addtime")), "classcycle", str(cls.get("classcycle")),
                    "classindex", req.params.containsKey("catalog_index") ? req.i("catalog_index", 1) : Math.min(done + 1, n));
            return okList(List.of(h), req);
        });
        s.on("ClassHour", "QueryRoomClassSettlement", req -> {
            // the school's classes with students: sessions held, income got so far of the income expected
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cls : LessonActions.newestFirst(db.table("classes"))) {
                List<Map<String, Object>> users = signUpsOf(db, cls);
                if (users.isEmpty() || !teaches(db, cls, req.uid(), req.p("rid"))) continue;
                int n = classDates(cls).size(), done = finished(cls);
                if (req.params.containsKey("classfinish") && (req.i("classfinish", 0) == 1) != (done >= n)) continue;
                double income = 0;
                List<Map<String, Object>> names = new ArrayList<>();
                for (Map<String, Object> u : users) {
                    income += dbl(u.get("paymoney"));
                    names.add(Db.row("username", str(u.get("username"))));
                }
                out.add(Db.row("classid", str(cls.get("id")), "classname", str(cls.get("classname")), "username", teacherName(db, cls),
                        "finishedclasshour", String.valueOf(done), "classhour", String.valueOf(n),
                        "gotincome", money(income * done / n), "estimateincome", money(income), "studentname", names));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("ClassHour", "QueryRoomClassDetailSettlement", req -> {
            // the class's sessions held, newest first, each with its share of the income
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            double income = 0;
            for (Map<String, Object> u : signUpsOf(db, cls)) income += dbl(u.get("paymoney"));
            List<Map<String, Object>> out = new ArrayList<>();
            List<LocalDate> days = classDates(cls);
            String st = hms(str(cls.get("starttime"))).substring(0, 5), et = hms(str(cls.get("endtime"))).substring(0, 5);
            for (LocalDate d : days) {
                if (!over(d + " " + hms(str(cls.get("endtime"))))) continue;
                out.add(0, Db.row("starttime", d + " " + st, "endtime", d + " " + et, "amount", money(income / days.size()),
                        "addtime", d.toString()));
            }
            if (emptyFirstPage(out, req)) return fail("暂无上课记录");
            return okList(StoreServer.page(out, req), req);
        });

        // ---- ClassUser: sign-ups ----
        s.on("ClassUser", "QueryClassUser", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            double sum = 0;
            boolean school = !req.p("rid").isEmpty();
            for (Map<String, Object> cu : LessonActions.newestFirst(signUps(db))) {
                Map<String, Object> cls = db.find("classes", "id", cu.get("classid"));
                if (cls == null) continue;
                if (school) {
                    // a school's orders (of one lesson when named), with their sum
                    if (!teaches(db, cls, req.uid(), req.p("rid"))) continue;
                    if (!req.p("lessonid").isEmpty() && !req.p("lessonid").equals(str(cu.get("lessonid")))) continue;
                    sum += dbl(cu.get("paymoney"));
                } else {
                    // the caller's own sign-ups, of audition or formal classes
                    if (!req.uid().equals(str(cu.get("userid")))) continue;
                    if (req.params.containsKey("democlass") && req.i("democlass", 0) != num(cls.get("democlass"))) continue;
                }
                out.add(signUpJson(db, cu, cls));
            }
            Map<String, Object> m = okList(StoreServer.page(out, req), req);
            m.put("recordcount", out.size());
            m.put("sumprice", sum);
            return m;
        });
        s.on("ClassUser", "QueryClassUserList", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cu : signUpsOf(db, cls)) out.add(signUpJson(db, cu, cls));
            return okList(StoreServer.page(out, req), req);
        });
        s.on("ClassUser", "QueryOneClassUser", req -> {
            Map<String, Object> cu = ownSignUp(db, req);
            List<Map<String, Object>> out = new ArrayList<>();
            if (cu != null) out.add(signUpJson(db, cu, db.find("classes", "id", cu.get("classid"))));
            return okList(out, req);
        });
        s.on("ClassUser", "UpdateOneClassUserInfo", req -> {
            // the student's name for this class
            Map<String, Object> cu = ownSignUp(db, req);
            if (cu == null) return fail("未报名该班级");
            if (req.p("username").trim().isEmpty()) return fail("请填写学员姓名");
            cu.put("username", req.p("username"));
            return ok();
        });
    }

    // ---- dates ----

    /** "HH:mm" or "HH:mm:ss" as "HH:mm:ss" ("00:00:00" when empty). */
    static String hms(String t) {
        t = t.trim();
        if (t.length() >= 8) return t.substring(0, 8);
        if (t.length() == 5) return t + ":00";
        return t.length() == 4 ? "0" + t + ":00" : "00:00:00";
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim().length() >= 10 ? s.trim().substring(0, 10) : s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String day(Object dateTime) {
        String s = str(dateTime);
        return s.length() >= 10 ? s.substring(0, 10) : s;
    }

    /** n session days from the first day on: the classcycle's weekdays (0 = Sunday), else weekly. */
    static List<LocalDate> dates(LocalDate from, String cycle, int n) {
        List<Integer> days = new ArrayList<>();
        for (String d : cycle.split(",")) {
            int w = num(d);
            if (!d.trim().isEmpty() && w >= 0 && w <= 6) days.add(w);
        }
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = from; out.size() < n; d = d.plusDays(days.isEmpty() ? 7 : 1)) {
            if (days.isEmpty() || days.contains(d.getDayOfWeek().getValue() % 7)) out.add(d);
        }
        return out;
    }

    /** The class's first day: its startdate, or the day it was made (audition classes have none). */
    static LocalDate classStart(Map<String, Object> cls) {
        LocalDate d = date(str(cls.get("startdate")));
        if (d == null) d = date(str(cls.get("addtime")));
        return d == null ? LocalDate.now() : d;
    }

    static List<LocalDate> classDates(Map<String, Object> cls) {
        return dates(classStart(cls), str(cls.get("classcycle")), Math.max(1, num(cls.get("totalnumber"))));
    }

    private static boolean over(String endDateTime) {
        try {
            return LocalDateTime.parse(endDateTime.replace(' ', 'T')).isBefore(LocalDateTime.now());
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean over(Map<String, Object> session) {
        return over(str(session.get("planendtime")));
    }

    private static int status(String start, String end) {
        if (over(end)) return 1;
        return over(start) ? 2 : 0;
    }

    /** The class's sessions that are over. */
    private static int finished(Map<String, Object> cls) {
        int n = 0;
        for (LocalDate d : classDates(cls)) if (over(d + " " + hms(str(cls.get("endtime"))))) n++;
        return n;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    // ---- catalogues ----

    /** Makes the class's catalogue entries 1..totalnumber that are missing. */
    static void syncCatalogs(Db db, Map<String, Object> cls) {
        for (int i = 1; i <= Math.max(1, num(cls.get("totalnumber"))); i++) catalog(db, cls, i);
    }

    private static Map<String, Object> catalog(Db db, Map<String, Object> cls, int index) {
        for (Map<String, Object> c : db.table("catalogs")) {
            if (str(cls.get("id")).equals(str(c.get("classid"))) && num(c.get("catalog_index")) == index) return c;
        }
        return db.insert("catalogs", Db.row("rid", num(cls.get("rid")), "lessonid", num(cls.get("lessonid")),
                "classid", num(cls.get("id")), "catalog_index", index, "catalogname", encode("第" + index + "课"),
                "mp3filename", ""));
    }

    // ---- sign-ups and their sessions ----

    /** All sign-ups, each with its sessions made. */
    static List<Map<String, Object>> signUps(Db db) {
        for (Map<String, Object> cu : db.table("classusers")) {
            if (cu.get("scheduled") == null) schedule(db, cu);
        }
        return db.table("classusers");
    }

    private static List<Map<String, Object>> signUpsOf(Db db, Map<String, Object> cls) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cu : signUps(db)) if (str(cls.get("id")).equals(str(cu.get("classid")))) out.add(cu);
        return out;
    }

    private static Map<String, Object> ownSignUp(Db db, StoreServer.Req req) {
        for (Map<String, Object> cu : signUps(db)) {
            if (req.uid().equals(str(cu.get("userid"))) && req.p("classid").equals(str(cu.get("classid")))) return cu;
        }
        return null;
    }

    /** A sign-up's sessions from its first day: the class's totalnumber, or one for an audition class. */
    private static void schedule(Db db, Map<String, Object> cu) {
        cu.put("scheduled", 1);
        cu.putIfAbsent("isconfirm", 0);
        Map<String, Object> cls = db.find("classes", "id", cu.get("classid"));
        if (cls == null) return;
        String plan = str(cu.get("planstarttime")), planEnd = str(cu.get("planendtime"));
        LocalDate first = date(str(cu.get("startdate")).isEmpty() ? plan : str(cu.get("startdate")));
        if (first == null) first = classStart(cls);
        String st = hms(firstOf(str(cu.get("starttime")), plan.length() > 11 ? plan.substring(11) : "", str(cls.get("starttime"))));
        String et = hms(firstOf(str(cu.get("endtime")), planEnd.length() > 11 ? planEnd.substring(11) : "", str(cls.get("endtime"))));
        boolean audition = num(cls.get("democlass")) == 1;
        int from = 1;
        if (audition) {
            // each application to an audition class is a session of its own, numbered in turn
            from = 1 + (int) db.table("classusers").stream().filter(u -> u != cu && str(cls.get("id")).equals(str(u.get("classid")))
                    && u.get("catalog_index") != null).count();
        }
        cu.put("catalog_index", from);
        List<LocalDate> days = audition ? List.of(first) : dates(first, str(cls.get("classcycle")), classDates(cls).size());
        for (int i = 0; i < days.size(); i++) {
            Map<String, Object> c = catalog(db, cls, from + i);
            db.insert("schedules", Db.row("classuserid", cu.get("id"), "userid", str(cu.get("userid")), "rid", num(cls.get("rid")),
                    "lessonid", num(cls.get("lessonid")), "classid", num(cls.get("id")), "catalogid", c.get("id"),
                    "catalog_index", from + i, "planstarttime", days.get(i) + " " + st, "planendtime", days.get(i) + " " + et,
                    "editnums", 0, "updatetime", now(), "mp3filename", ""));
        }
    }

    private static String firstOf(String... values) {
        for (String v : values) if (!v.trim().isEmpty()) return v.trim();
        return "";
    }

    /** The sessions (of all sign-ups) that pass the test, earliest first. */
    private static List<Map<String, Object>> schedules(Db db, Predicate<Map<String, Object>> test) {
        signUps(db);
        List<Map<String, Object>> out = db.where("schedules", test);
        out.sort(Comparator.comparing((Map<String, Object> r) -> str(r.get("planstarttime"))));
        return out;
    }

    /** A sign-up with its class, as parseClasses / parseOrders / parseStudentInfos / parseAuditionClassApplies read it. */
    static Map<String, Object> signUpJson(Db db, Map<String, Object> cu, Map<String, Object> cls) {
        Map<String, Object> m = LessonActions.classJson(db, cls);
        Map<String, Object> u = user(db, str(cu.get("userid")));
        String plan = str(cu.get("planstarttime")), planEnd = str(cu.get("planendtime"));
        m.put("id", cls.get("id")); // parseClasses takes the class id from "id"
        m.put("userid", str(cu.get("userid")));
        m.put("username", str(cu.get("username")));
        m.put("phone", str(cu.get("phone")));
        m.put("headimg", u == null ? str(cu.get("headimg")) : str(u.get("headimg")));
        m.put("out_trade_no", str(cu.get("out_trade_no")));
        m.put("paymoney", dbl(cu.get("paymoney")));
        LocalDate first = date(str(cu.get("startdate")).isEmpty() ? plan : str(cu.get("startdate")));
        if (first != null) m.put("startdate", first.toString());
        if (!str(cu.get("enddate")).isEmpty()) m.put("enddate", str(cu.get("enddate")));
        String st = firstOf(str(cu.get("starttime")), plan.length() > 11 ? plan.substring(11) : "");
        String et = firstOf(str(cu.get("endtime")), planEnd.length() > 11 ? planEnd.substring(11) : "");
        if (!st.isEmpty()) m.put("starttime", hms(st));
        if (!et.isEmpty()) m.put("endtime", hms(et));
        m.put("isconfirm", num(cu.get("isconfirm")));
        m.put("catalog_index", str(cu.get("catalog_index")));
        m.put("addtime", str(cu.get("addtime")));
        return m;
    }

    // ---- timetable rows (JsonParser.parseTimeTablesForUser / parseTimeTables) ----

    private static Map<String, Object> baseRow(Db db, Map<String, Object> cls) {
        Map<String, Object> lesson = db.find("lessons", "id", cls.get("lessonid"));
        return Db.row("rid", num(cls.get("rid")), "lessonid", num(cls.get("lessonid")), "classid", num(cls.get("id")),
                "democlass", num(cls.get("democlass")), "totalnumber", num(cls.get("totalnumber")),
                "classmodename", str(cls.get("classmodename")), "classperiodname", str(cls.get("classperiodname")),
                "classcycle", str(cls.get("classcycle")), "classname", str(cls.get("classname")),
                "lessonname", lesson == null ? "" : str(lesson.get("lessonname")),
                "lessonfaceimg", lesson == null ? "" : str(lesson.get("faceimg")),
                "teacherhelpid", 0, "studenthelpid", 0, "teacherhelp", "", "studenthelp", "");
    }

    private static void timing(Map<String, Object> m, String start, String end) {
        int status = status(start, end);
        m.put("planstarttime", start);
        m.put("planendtime", end);
        m.put("starttime", start.substring(11, 16));
        m.put("endtime", end.substring(11, 16));
        m.put("status", status);
        m.put("statusflag", status);
        m.put("isexpired", status == 1 ? 1 : 0);
    }

    /** One signed-up user's session. */
    private static Map<String, Object> sessionJson(Db db, Map<String, Object> sc) {
        Map<String, Object> cls = db.find("classes", "id", sc.get("classid"));
        Map<String, Object> cu = db.find("classusers", "id", sc.get("classuserid"));
        Map<String, Object> c = db.find("catalogs", "id", sc.get("catalogid"));
        Map<String, Object> u = user(db, str(sc.get("userid")));
        Map<String, Object> m = cls == null ? Db.row() : baseRow(db, cls);
        m.put("id", sc.get("id"));
        m.put("classcatalogid", sc.get("catalogid"));
        m.put("catalog_index", str(sc.get("catalog_index")));
        m.put("catalogname", c == null ? "" : str(c.get("catalogname")));
        m.put("userid", str(sc.get("userid")));
        m.put("studentname", cu == null ? "" : str(cu.get("username")));
        m.put("studentfaceimg", u == null ? "" : str(u.get("headimg")));
        m.put("studentnums", "1");
        m.put("isconfirm", cu == null ? 0 : num(cu.get("isconfirm")));
        m.put("editnums", num(sc.get("editnums")));
        m.put("updatetime", str(sc.get("updatetime")));
        m.put("mp3filename", str(sc.get("mp3filename")));
        timing(m, str(sc.get("planstarttime")), str(sc.get("planendtime")));
        return m;
    }

    /** The class's own sessions by its dates and catalogue, with the number signed up. */
    private static List<Map<String, Object>> classSessions(Db db, Map<String, Object> cls) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<LocalDate> days = classDates(cls);
        int students = signUpsOf(db, cls).size();
        for (int i = 0; i < days.size(); i++) {
            Map<String, Object> c = catalog(db, cls, i + 1);
            Map<String, Object> m = baseRow(db, cls);
            m.put("id", c.get("id"));
            m.put("classcatalogid", c.get("id"));
            m.put("catalog_index", String.valueOf(i + 1));
            m.put("catalogname", str(c.get("catalogname")));
            m.put("userid", "");
            m.put("studentname", "");
            m.put("studentnums", String.valueOf(students));
            m.put("mp3filename", str(c.get("mp3filename")));
            timing(m, days.get(i) + " " + hms(str(cls.get("starttime"))), days.get(i) + " " + hms(str(cls.get("endtime"))));
            out.add(m);
        }
        return out;
    }

    /** The class is in the school asked for (if any) and the user teaches it or manages its school. */
    private static boolean teaches(Db db, Map<String, Object> cls, String uid, String rid) {
        if (cls == null || uid.isEmpty() || num(rid) > 0 && num(rid) != num(cls.get("rid"))) return false;
        Map<String, Object> lesson = db.find("lessons", "id", cls.get("lessonid"));
        Map<String, Object> room = db.find("rooms", "id", cls.get("rid"));
        return lesson != null && uid.equals(str(lesson.get("teacheruserid"))) || room != null && canManage(db, room, uid);
    }

    /**
     * The sessions the calendar shows: the caller's own (isstudent 1), or those of the classes he teaches,
     * one row per class and time with the students' number and names.
     */
    private static List<Map<String, Object>> sessions(Db db, StoreServer.Req req, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (req.i("isstudent", 0) == 1) {
            for (Map<String, Object> sc : schedules(db, test.and(sc -> req.uid().equals(str(sc.get("userid")))))) {
                out.add(sessionJson(db, sc));
            }
            return out;
        }
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> sc : schedules(db, test)) {
            if (!teaches(db, db.find("classes", "id", sc.get("classid")), req.uid(), req.p("rid"))) continue;
            String key = sc.get("classid") + "|" + sc.get("planstarttime");
            Map<String, Object> g = groups.get(key);
            if (g == null) {
                groups.put(key, sessionJson(db, sc));
            } else {
                Map<String, Object> cu = db.find("classusers", "id", sc.get("classuserid"));
                g.put("studentnums", String.valueOf(num(g.get("studentnums")) + 1));
                if (cu != null) g.put("studentname", g.get("studentname") + encode("、") + str(cu.get("username")));
            }
        }
        out.addAll(groups.values());
        return out;
    }

    /** A timetable over a time span: querystartdate (and querydays), of a school, lesson or class when named. */
    private static Map<String, Object> historyAnswer(Db db, StoreServer.Req req, String student) {
        req.params.put("isstudent", student);
        LocalDate from = date(req.p("querystartdate"));
        LocalDate to = from == null || req.i("querydays", 0) <= 0 ? null : from.plusDays(req.i("querydays", 0));
        List<Map<String, Object>> rows = sessions(db, req, sc -> {
            LocalDate d = date(str(sc.get("planstarttime")));
            return (from == null || !d.isBefore(from)) && (to == null || d.isBefore(to))
                    && (num(req.p("rid")) <= 0 || num(req.p("rid")) == num(sc.get("rid")))
                    && (req.p("lessonid").isEmpty() || req.p("lessonid").equals(str(sc.get("lessonid"))))
                    && (req.p("classid").isEmpty() || req.p("classid").equals(str(sc.get("classid"))));
        });
        if ("0".equals(student) && emptyFirstPage(rows, req)) return fail("暂无上课记录"); // the teacher's list
        Map<String, Object> m = okList(StoreServer.page(rows, req), req);
        m.put("date", LocalDate.now().toString());
        return m;
    }

    /** The room answer QueryMessageThread reads: the caller in the class, the session (a timetable row) and the room to join. */
    private static Map<String, Object> liveRoom(StoreServer.Req req, Map<String, Object> me, String identity,
                                                Map<String, Object> session, String room) {
        Map<String, Object> m = okList(List.of(session), req);
        m.put("identity", identity);
        m.put("userid", str(me.get("id")));
        m.put("username", nameOf(me));
        m.put("faceimg", str(me.get("headimg")));
        m.put("room", room);
        return m;
    }

    private static Map<String, Object> addHistory(Db db, StoreServer.Req req, String role) {
        if (user(db, req.uid()) == null) return fail("请先登录");
        db.insert("classhistory", Db.row("role", role, "userid", req.uid(), "rid", req.i("rid", 0), "lessonid", req.i("lessonid", 0),
                "classid", req.i("classid", 0), "catalogid", req.i("catalogid", 0), "catalog_index", req.p("catalog_index"),
                "type", req.i("type", 0), "remainingtime", req.p("remainingtime"), "addtime", now()));
        return ok();
    }

    private static String teacherName(Db db, Map<String, Object> cls) {
        Map<String, Object> lesson = db.find("lessons", "id", cls.get("lessonid"));
        String tid = lesson == null ? "" : str(lesson.get("teacheruserid"));
        return tid.isEmpty() ? "" : str(TeacherActions.teacherJson(db, str(cls.get("rid")), tid).get("teachername"));
    }
}
