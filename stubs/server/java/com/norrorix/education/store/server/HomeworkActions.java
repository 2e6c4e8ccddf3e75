/*
 * Back-end stand-in (see StoreServer): "HomeWork" — a teacher's homework for a class and the signed-up
 * students' answers.
 *
 * Tables: homeworks (id, rid, classid, lessonid, teacherid, title, question, worklevel, isopen, islock,
 * addtime, updatetime); homeworkcontents (classid, homeworkid, userid, username, reply, point, addtime,
 * updatetime), one per student. title, question and reply stay URL-encoded as the app sends them; question
 * and reply are JSON lists of items whose listtype is 1 for the teacher's and 2 for the student's.
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomeworkActions {

    static void register(StoreServer s) {
        Db db = s.db;
        s.on("HomeWork", "QueryClassForHomeWork", req -> {
            // the school's classes that have students, with them
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cls : LessonActions.newestFirst(db.table("classes"))) {
                if (!req.p("rid").equals(str(cls.get("rid")))) continue;
                Map<String, Object> lesson = db.find("lessons", "id", cls.get("lessonid"));
                List<Map<String, Object>> names = new ArrayList<>();
                for (Map<String, Object> cu : students(db, str(cls.get("id")))) {
                    names.add(Db.row("userid", str(cu.get("userid")), "username", str(cu.get("username"))));
                }
                if (names.isEmpty() || !LessonActions.mayEdit(db, lesson, req.uid())) continue;
                String tid = str(lesson.get("teacheruserid"));
                out.add(Db.row("classid", num(cls.get("id")), "rid", num(cls.get("rid")), "lessonid", num(cls.get("lessonid")),
                        "classname", str(cls.get("classname")), "classmode", num(cls.get("classmode")),
                        "classmodename", str(cls.get("classmodename")), "classhour", Math.max(1, num(cls.get("totalnumber"))),
                        "lessonname", str(lesson.get("lessonname")), "faceimg", str(lesson.get("faceimg")),
                        "personaltype", num(cls.get("classmode")) == 1 ? 1 : 0, "userid", tid,
                        "username", tid.isEmpty() ? "" : decode(str(TeacherActions.teacherJson(db, str(cls.get("rid")), tid).get("teachername"))),
                        "studentname", names));
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("HomeWork", "AddHomeWork", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null) return fail("班级不存在");
            if (!LessonActions.mayEdit(db, db.find("lessons", "id", cls.get("lessonid")), req.uid())) return fail("没有权限");
            if (req.p("title").trim().isEmpty()) return fail("请输入作业标题");
            db.insert("homeworks", Db.row("rid", num(cls.get("rid")), "classid", num(cls.get("id")), "lessonid", num(cls.get("lessonid")),
                    "teacherid", req.uid(), "title", req.p("title"), "question", req.p("question"), "worklevel", req.i("worklevel", 0),
                    "isopen", 1, "islock", 0, "addtime", now(), "updatetime", now()));
            return ok();
        });
        s.on("HomeWork", "UpdateHomeWork", req -> {
            Map<String, Object> hw = teachersWork(db, req);
            if (hw == null) return fail("作业不存在");
            for (String k : new String[]{"title", "question"}) if (req.params.containsKey(k)) hw.put(k, req.p(k));
            hw.put("updatetime", now());
            return ok();
        });
        s.on("HomeWork", "QueryHomeWork", req -> {
            // the teacher's homework of his school (isstudent 0; iscomplete 1 = every answer reviewed), or the
            // student's of the classes he signed up for (iscomplete 1 = answered)
            boolean student = req.i("isstudent", 0) == 1;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> hw : LessonActions.newestFirst(db.table("homeworks"))) {
                List<Map<String, Object>> rows = contents(db, hw);
                boolean complete;
                if (student) {
                    Map<String, Object> own = null;
                    for (Map<String, Object> r : rows) if (req.uid().equals(str(r.get("userid")))) own = r;
                    if (own == null) continue;
                    complete = num(own.get("isanswer")) == 1;
                } else {
                    if (!req.p("rid").equals(str(hw.get("rid")))
                            || !LessonActions.mayEdit(db, db.find("lessons", "id", hw.get("lessonid")), req.uid())) continue;
                    complete = !rows.isEmpty() && rows.stream().allMatch(r -> num(r.get("isreview")) == 1);
                }
                if (req.params.containsKey("iscomplete") && complete != (req.i("iscomplete", 0) == 1)) continue;
                out.add(workJson(db, hw, rows));
            }
            if (emptyFirstPage(out, req)) return fail("暂无作业");
            return okList(StoreServer.page(out, req), req);
        });
        s.on("HomeWork", "QueryHomeWorkContent", req -> {
            // the answers: all students' for the teacher, the student's own for him; under list[0].content
            Map<String, Object> hw = db.find("homeworks", "id", req.p("homeworkid"));
            if (hw == null) return fail("作业不存在");
            boolean teacher = LessonActions.mayEdit(db, db.find("lessons", "id", hw.get("lessonid")), req.uid());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : contents(db, hw)) if (teacher || req.uid().equals(str(r.get("userid")))) rows.add(r);
            return okList(List.of(Db.row("homeworkid", num(hw.get("id")), "content", rows)), req);
        });
        s.on("HomeWork", "UpdateHomeWorkContent", req -> {
            // a student's answer list, with the teacher's review items in it
            Map<String, Object> hw = db.find("homeworks", "id", req.p("homeworkid"));
            if (hw == null) return fail("作业不存在");
            String sid = req.p("studentid");
            boolean teacher = LessonActions.mayEdit(db, db.find("lessons", "id", hw.get("lessonid")), req.uid());
            if (!teacher && !req.uid().equals(sid)) return fail("没有权限");
            Map<String, Object> row = content(db, hw, sid);
            if (row == null) return fail("该学员未报名此班级");
            // the app sends only the items added this time: they join the ones sent before
            JsonArray items = new JsonArray();
            for (String sent : new String[]{str(row.get("reply")), req.p("reply")}) {
                try {
                    items.addAll(JsonParser.parseString(decode(sent)).getAsJsonArray());
                } catch (RuntimeException e) {
                    // nothing sent before
                }
            }
            row.put("reply", encode(items.toString()));
            row.put("updatetime", now());
            return ok();
        });
        s.on("HomeWork", "UpdateHomeWorkPoint", req -> {
            Map<String, Object> hw = teachersWork(db, req);
            if (hw == null) return fail("作业不存在");
            try {
                for (JsonElement e : JsonParser.parseString(req.p("pointlist")).getAsJsonArray()) {
                    Map<String, Object> row = content(db, hw, e.getAsJsonObject().get("uid").getAsString());
                    if (row != null) row.put("point", e.getAsJsonObject().get("point").getAsInt());
                }
            } catch (RuntimeException e) {
                return fail("分数格式不正确");
            }
            return ok();
        });
    }

    private static Map<String, Object> teachersWork(Db db, StoreServer.Req req) {
        Map<String, Object> hw = db.find("homeworks", "id", req.p("homeworkid"));
        return hw != null && LessonActions.mayEdit(db, db.find("lessons", "id", hw.get("lessonid")), req.uid()) ? hw : null;
    }

    private static List<Map<String, Object>> students(Db db, String classId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cu : ScheduleActions.signUps(db)) if (classId.equals(str(cu.get("classid")))) out.add(cu);
        return out;
    }

    /** The student's answer row (made when first asked for), or null when he is not in the class. */
    private static Map<String, Object> content(Db db, Map<String, Object> hw, String userId) {
        for (Map<String, Object> r : db.table("homeworkcontents")) {
            if (str(hw.get("id")).equals(str(r.get("homeworkid"))) && userId.equals(str(r.get("userid")))) return r;
        }
        for (Map<String, Object> cu : students(db, str(hw.get("classid")))) {
            if (!userId.equals(str(cu.get("userid")))) continue;
            return db.insert("homeworkcontents", Db.row("classid", num(hw.get("classid")), "homeworkid", num(hw.get("id")),
                    "userid", userId, "username", str(cu.get("username")), "reply", "", "point", 0,
                    "addtime", now(), "updatetime", now()));
        }
        return null;
    }

    /** Every student's answer row, with isanswer / isreview from the items in the reply. */
    private static List<Map<String, Object>> contents(Db db, Map<String, Object> hw) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cu : students(db, str(hw.get("classid")))) {
            Map<String, Object> r = content(db, hw, str(cu.get("userid")));
            boolean answer = false, review = false;
            try {
                for (JsonElement e : JsonParser.parseString(decode(str(r.get("reply")))).getAsJsonArray()) {
                    int type = e.getAsJsonObject().has("listtype") ? e.getAsJsonObject().get("listtype").getAsInt() : 2;
                    if (type == 1) review = true;
                    else answer = true;
                }
            } catch (RuntimeException e) {
                // an empty or unreadable reply holds no items
            }
            r.put("isanswer", answer ? 1 : 0);
            r.put("isreview", review ? 1 : 0);
            out.add(r);
        }
        return out;
    }

    /** A homework as JsonParser.parseWorks reads it. */
    private static Map<String, Object> workJson(Db db, Map<String, Object> hw, List<Map<String, Object>> rows) {
        Map<String, Object> m = new java.util.LinkedHashMap<>(hw);
        Map<String, Object> cls = db.find("classes", "id", hw.get("classid"));
        Map<String, Object> lesson = db.find("lessons", "id", hw.get("lessonid"));
        int answered = 0, reviewed = 0;
        for (Map<String, Object> r : rows) {
            answered += num(r.get("isanswer"));
            reviewed += num(r.get("isreview"));
        }
        m.put("classmode", cls == null ? 0 : num(cls.get("classmode")));
        m.put("maintype", lesson == null ? 0 : num(lesson.get("maintype")));
        m.put("subtype", lesson == null ? 0 : num(lesson.get("subtype")));
        m.put("thirdtype", lesson == null ? 0 : num(lesson.get("thirdtype")));
        m.put("level", lesson == null ? 0 : LessonActions.levelOf(db, lesson));
        m.put("answernum", answered);
        m.put("reviewnum", reviewed);
        m.put("teachername", str(TeacherActions.teacherJson(db, str(hw.get("rid")), str(hw.get("teacherid"))).get("teachername")));
        m.put("progress", rows.isEmpty() ? 0 : answered * 100 / rows.size());
        m.put("progressname", encode(answered + "/" + rows.size()));
        return m;
    }
}
