/*
 * Back-end stand-in (see StoreServer): "CourseWare" (a lesson's coursewares and their pages),
 * "ClassCourseWare" (the coursewares picked for one session of a class) and "Material" (the editor's
 * material and animation catalogues of catalog.json: materialmaintypes, materialsubtypes, materials,
 * animationtypes; material images are the placeholder file).
 *
 * Tables: coursewares (id, rid, lessonid, userid, code, coursewarename, introduce, faceimg, sortnum, status,
 * createtime_time); pages (id = pageid, coursewareid, rid, pagenum, content = the page's JSON as the app sent
 * it, createtime); classcoursewares (rid, classid, lessonid, classcatalogid, coursewareid).
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the courseware editor's back-end calls: register attaches one handler per controller and
 * action to the StoreServer, and each handler reads its fields through req.p or req.i, checks edit
 * rights, changes rows in the shared Db, and answers with an ok or fail map, or with an HTML
 * string for PreviewPage. Courseware and page calls get their rights from mayEditWare, while new
 * coursewares and class links check LessonActions.mayEdit on the lesson. Pages are always read
 * through pages(), ordered by pagenum then id, and newPage numbers each new page one past the
 * current count. Before any handler is attached, every material's full and small image name goes
 * to placeholder.
 */
class CoursewareActions {

    static void register(StoreServer s) {
        Db db = s.db;
        for (Map<String, Object> m : LessonActions.catalogList(db, "materials")) {
            placeholder(db, str(m.get("filesrc")));
            placeholder(db, str(m.get("smallfilesrc")));
        }

        // ---- CourseWare ----
        s.on("CourseWare", "QueryCourseWares", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            // newestFirst sorts before the lesson filter, so the page taken below starts with the
            // lesson's newest courseware.
            for (Map<String, Object> w : LessonActions.newestFirst(db.table("coursewares"))) {
                if (req.p("lessonid").equals(str(w.get("lessonid")))) out.add(wareJson(w));
            }
            return wareList(StoreServer.page(out, req), req);
        });
        s.on("CourseWare", "AddCourseWare", req -> {
            // newWare answers either an error text or the inserted row, so the instanceof test
            // tells a refusal from a success; the import and copy actions below split it the same
            // way.
            Object o = newWare(db, req, req.p("lessonid"), req.p("coursewarename"));
            if (o instanceof String) return fail((String) o);
            @SuppressWarnings("unchecked") Map<String, Object> w = (Map<String, Object>) o;
            Map<String, Object> m = wareAnswer(w);
            // A new courseware always gets one empty page, numbered 1 because it has no pages yet,
            // and that page's id is answered as firstpageid.
            m.put("firstpageid", newPage(db, w, "[]").get("id"));
            return m;
        });
        s.on("CourseWare", "ImportCourseWareFromImages", req -> {
            // an uploaded file as a courseware: an image becomes its first page's background; other
            // documents can't be turned into pages here, so that courseware starts with an empty page
            String file = req.p("uploadfilename");
            // The upload is checked before anything is inserted, so a missing file leaves no
            // courseware behind.
            if (!db.uploads.containsKey(file)) return fail("文件不存在");
            Object o = newWare(db, req, req.p("lessonid"), req.p("coursewarename"));
            if (o instanceof String) return fail((String) o);
            @SuppressWarnings("unchecked") Map<String, Object> w = (Map<String, Object>) o;
            // The whole lower-cased name must match: "Slide.JPG" becomes "slide.jpg" and matches
            // jpe?g, while "notes.pdf" does not and gets an empty page.
            boolean image = file.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)");
            // Gson quotes and escapes the name so that it stands as a JSON string; PreviewPage
            // later shows any element's properties.imgSrc as an image.
            newPage(db, w, image ? "[{\"type\":3,\"properties\":{\"imgSrc\":" + new com.google.gson.Gson().toJson(file) + "}}]" : "[]");
            return wareAnswer(w);
        });
        s.on("CourseWare", "UpdateCourseWare", req -> {
            Map<String, Object> w = ownWare(db, req);
            if (w == null) return fail("课件不存在");
            // Only fields present in the request change; a field that is not sent keeps its stored
            // value.
            for (String k : new String[]{"coursewarename", "introduce", "faceimg"}) {
                if (req.params.containsKey(k)) w.put(k, req.p(k));
            }
            return ok();
        });
        s.on("CourseWare", "DeleteCourseWare", req -> {
            Map<String, Object> w = ownWare(db, req);
            if (w == null) return fail("课件不存在");
            // deleteWare also drops the courseware's pages and class links.
            deleteWare(db, str(w.get("id")));
            Map<String, Object> m = ok();
            m.put("msg", "删除成功");
            return m;
        });
        s.on("CourseWare", "CopyCourseWare", req -> {
            // the courseware with its pages, into the lesson tolessonid
            Map<String, Object> from = db.find("coursewares", "id", req.p("coursewareid"));
            if (from == null) return fail("课件不存在");
            // An empty coursewarename keeps the source's name.
            String name = req.p("coursewarename").isEmpty() ? str(from.get("coursewarename")) : req.p("coursewarename");
            // Rights are checked on tolessonid inside newWare, and the copy gets its own code and
            // the caller as userid.
            Object o = newWare(db, req, req.p("tolessonid"), name);
            if (o instanceof String) return fail((String) o);
            @SuppressWarnings("unchecked") Map<String, Object> w = (Map<String, Object>) o;
            w.put("introduce", str(from.get("introduce")));
            w.put("faceimg", str(from.get("faceimg")));
            // Pages are copied in page order and renumbered by newPage, so source numbers 1 and 3
            // become 1 and 2 in the copy.
            for (Map<String, Object> p : pages(db, str(from.get("id")))) newPage(db, w, str(p.get("content")));
            Map<String, Object> m = wareAnswer(w);
            m.put("msg", "复制成功");
            return m;
        });
        s.on("CourseWare", "QueryPageInfo", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : pages(db, req.p("coursewareid"))) {
                // CourseWarePopupDialog URL-decodes content_text and createtime
                out.add(Db.row("coursewareid", num(p.get("coursewareid")), "pageid", p.get("id"), "rid", num(p.get("rid")),
                        "pagenum", num(p.get("pagenum")), "content_text", encode(str(p.get("content"))),
                        "createtime", encode(str(p.get("createtime")))));
            }
            return okList(out, req);
        });
        s.on("CourseWare", "PreviewPage", req -> {
            // the plain preview page the list's mpath + "v=" + code opens: the pages and their backgrounds
            Map<String, Object> w = db.find("coursewares", "code", req.p("v"));
            // Unlike the other actions, a missing code answers an HTML page rather than a fail
            // map.
            if (w == null) return "<!DOCTYPE html><html><body><p>课件不存在</p></body></html>";
            String name = html(decode(str(w.get("coursewarename"))));
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(name)
                    .append("</title></head><body><h3>").append(name).append("</h3>");
            for (Map<String, Object> p : pages(db, str(w.get("id")))) {
                b.append("<p>").append(p.get("pagenum")).append("</p>");
                // The catch covers the whole loop, so a bad element ends this page's images where
                // it stands: images already added stay, and later pages still render.
                try {
                    for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(str(p.get("content"))).getAsJsonArray()) {
                        com.google.gson.JsonObject o = e.getAsJsonObject();
                        if (o.has("properties") && o.getAsJsonObject("properties").has("imgSrc")) {
                            // The source is prefix(req) followed by imgSrc, and double quotes
                            // become &quot; so that one in a path cannot end the src attribute.
                            b.append("<img width=\"100%\" src=\"").append(html(prefix(req)
                                    + o.getAsJsonObject("properties").get("imgSrc").getAsString()).replace("\"", "&quot;")).append("\">");
                        }
                    }
                } catch (RuntimeException e) {
                    // a page whose content is not a JSON array shows its number only
                }
            }
            return b.append("</body></html>").toString();
        });
        s.on("CourseWare", "AddPageContent", req -> {
            Map<String, Object> w = ownWare(db, req);
            if (w == null) return fail("课件不存在");
            Map<String, Object> m = ok();
            // The new page goes last, numbered one past the current page count.
            m.put("pageid", newPage(db, w, "[]").get("id"));
            return m;
        });
        s.on("CourseWare", "UpdatePageContent", req -> {
            Map<String, Object> p = db.find("pages", "id", req.p("pageid"));
            // The right is checked on the page's own courseware, and a missing page and a refused
            // caller get the same answer.
            if (p == null || !mayEditWare(db, db.find("coursewares", "id", p.get("coursewareid")), req.uid())) return fail("页面不存在");
            p.put("content", req.p("content"));
            // The number changes only when a positive pagenum is sent; other pages are not
            // renumbered, so two pages may share a number, and pages() then orders them by id.
            if (req.i("pagenum", 0) > 0) p.put("pagenum", req.i("pagenum", 0));
            return ok();
        });
        s.on("CourseWare", "DeletePageContent", req -> {
            Map<String, Object> w = ownWare(db, req);
            if (w == null || db.find("pages", "id", req.p("pageid")) == null) return fail("页面不存在");
            db.delete("pages", "id", req.p("pageid"));
            int n = 1;
            // The remaining pages are renumbered 1..n in their current order; deleting the second
            // of pages 1, 2, 3 leaves 1, 2.
            for (Map<String, Object> p : pages(db, str(w.get("id")))) p.put("pagenum", n++);
            return ok();
        });

        // ---- ClassCourseWare: a session's coursewares ----
        s.on("ClassCourseWare", "QueryClassCourseWare", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            // Links are matched on classid and classcatalogid; a link whose courseware row is gone
            // adds nothing.
            for (Map<String, Object> l : db.where("classcoursewares", l -> sameSession(l, req))) {
                Map<String, Object> w = db.find("coursewares", "id", l.get("coursewareid"));
                if (w != null) out.add(wareJson(w));
            }
            if (emptyFirstPage(out, req)) return fail("暂无课件");
            return wareList(StoreServer.page(out, req), req);
        });
        s.on("ClassCourseWare", "AddClassCourseWare", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null || db.find("coursewares", "id", req.p("coursewareid")) == null) return fail("课件不存在");
            // The right is checked on the lesson of the class, not on the courseware.
            if (!LessonActions.mayEdit(db, db.find("lessons", "id", cls.get("lessonid")), req.uid())) return fail("没有权限");
            // A link already present for this session and courseware is not added twice, and the
            // call still answers ok.
            if (db.where("classcoursewares", l -> sameSession(l, req) && req.p("coursewareid").equals(str(l.get("coursewareid")))).isEmpty()) {
                // rid, classid and lessonid come from the class row; only classcatalogid and
                // coursewareid come from the request.
                db.insert("classcoursewares", Db.row("rid", num(cls.get("rid")), "classid", num(cls.get("id")),
                        "lessonid", num(cls.get("lessonid")), "classcatalogid", req.i("classcatalogid", 0),
                        "coursewareid", req.i("coursewareid", 0)));
            }
            return ok();
        });
        s.on("ClassCourseWare", "DeleteClassCourseWare", req -> {
            Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
            if (cls == null || !LessonActions.mayEdit(db, db.find("lessons", "id", cls.get("lessonid")), req.uid())) return fail("没有权限");
            // Every matching link is removed; when none matches, the answer is still ok.
            db.table("classcoursewares").removeIf(l -> sameSession(l, req) && req.p("coursewareid").equals(str(l.get("coursewareid"))));
            return ok();
        });

        // ---- Material: the editor's catalogues ----
        s.on("Material", "QueryMaterialMainType", req -> okList(LessonActions.catalogList(db, "materialmaintypes"), req));
        s.on("Material", "QueryMaterialSubType", req ->
                okList(LessonActions.catalogWhere(db, "materialsubtypes", "type", req.i("type", 0)), req));
        s.on("Material", "QueryMaterialType", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : LessonActions.catalogWhere(db, "materials", "type", req.i("type", 0))) {
                // catalogWhere has already filtered on type; tagid is filtered here, with 0 when
                // the request gives none.
                if (num(m.get("tagid")) != req.i("tagid", 0)) continue;
                StoreServer.Upload file = db.uploads.get(str(m.get("filesrc")));
                // Kilobytes with one decimal: 1536 bytes gives 1536 / 102.4 = 15, rounded to 15,
                // then divided by 10 gives 1.5; a material with no upload shows 0.
                m.put("sizekb", file == null ? 0 : Math.round(file.data.length / 102.4) / 10.0);
                out.add(m);
            }
            return okList(StoreServer.page(out, req), req);
        });
        s.on("Material", "QueryAnimationType", req -> okList(LessonActions.catalogList(db, "animationtypes"), req));
    }

    /**
     * Returns the error text or the inserted row; the checks run in order (lesson exists, caller
     * may edit it, name not blank), so a missing lesson is reported before a blank name.
     */
    private static Object newWare(Db db, StoreServer.Req req, String lessonId, String name) {
        Map<String, Object> lesson = db.find("lessons", "id", lessonId);
        if (lesson == null) return "课程不存在";
        if (!LessonActions.mayEdit(db, lesson, req.uid())) return "没有权限";
        if (name.trim().isEmpty()) return "请输入课件名称";
        // The preview link's v names this code, and PreviewPage finds the courseware by it; it
        // joins nanoTime in base 36 with db.nextId("warecode").
        String code = Long.toString(System.nanoTime(), 36) + db.nextId("warecode");
        return db.insert("coursewares", Db.row("rid", num(lesson.get("rid")), "lessonid", num(lesson.get("id")),
                "userid", req.uid(), "code", code, "coursewarename", name, "introduce", "", "faceimg", "",
                "sortnum", 0, "status", 0, "createtime_time", now()));
    }

    private static Map<String, Object> newPage(Db db, Map<String, Object> w, String content) {
        // pagenum is the current page count plus one, so a courseware with pages numbered 1..n
        // gets n+1; rid comes from the courseware.
        return db.insert("pages", Db.row("coursewareid", num(w.get("id")), "rid", num(w.get("rid")),
                "pagenum", pages(db, str(w.get("id"))).size() + 1, "content", content, "createtime", now()));
    }

    static void deleteWare(Db db, String id) {
        // Pages and class links go first, then the row itself, so nothing is left pointing at the
        // removed id.
        db.table("pages").removeIf(p -> id.equals(str(p.get("coursewareid"))));
        db.table("classcoursewares").removeIf(l -> id.equals(str(l.get("coursewareid"))));
        db.delete("coursewares", "id", id);
    }

    private static List<Map<String, Object>> pages(Db db, String wareId) {
        List<Map<String, Object>> out = db.where("pages", p -> wareId.equals(str(p.get("coursewareid"))));
        // Ties on pagenum fall back to id: two pages numbered 2 with ids 7 and 5 come out 5 then
        // 7.
        out.sort(Comparator.comparingInt((Map<String, Object> p) -> num(p.get("pagenum"))).thenComparingInt(p -> num(p.get("id"))));
        return out;
    }

    private static Map<String, Object> ownWare(Db db, StoreServer.Req req) {
        // Null both for a missing courseware and for one the caller may not edit, so callers
        // answer both cases with the same message.
        Map<String, Object> w = db.find("coursewares", "id", req.p("coursewareid"));
        return mayEditWare(db, w, req.uid()) ? w : null;
    }

    private static boolean mayEditWare(Db db, Map<String, Object> w, String uid) {
        // The courseware's own author may always edit it; anyone else needs edit rights on its
        // lesson; a null courseware is never editable.
        return w != null && (uid.equals(str(w.get("userid"))) || LessonActions.mayEdit(db, db.find("lessons", "id", w.get("lessonid")), uid));
    }

    private static boolean sameSession(Map<String, Object> link, StoreServer.Req req) {
        // classcatalogid is compared as a number with a default of 0, so a request without it
        // matches links stored with 0.
        return req.p("classid").equals(str(link.get("classid"))) && req.i("classcatalogid", 0) == num(link.get("classcatalogid"));
    }

    /** A courseware as JsonParser.parseCoursewares / CoursewareLoader read it (sceneid = coursewareid = its id). */
    private static Map<String, Object> wareJson(Map<String, Object> w) {
        // A copy, so sceneid and coursewareid are added to the answer without changing the stored
        // row.
        Map<String, Object> m = new LinkedHashMap<>(w);
        m.put("sceneid", w.get("id"));
        m.put("coursewareid", w.get("id"));
        return m;
    }

    private static Map<String, Object> wareList(List<Map<String, Object>> rows, StoreServer.Req req) {
        Map<String, Object> m = okList(rows, req);
        // path carries prefix(req); mpath is the preview base to which the app appends "v=" and
        // the courseware's code.
        m.put("path", prefix(req));
        m.put("mpath", req.baseUrl + "indexapp.php?c=CourseWare&a=PreviewPage&");
        return m;
    }

    private static Map<String, Object> wareAnswer(Map<String, Object> w) {
        Map<String, Object> m = ok();
        // The new courseware's code and id, as answered by add, import and copy.
        m.put("coursewarecode", w.get("code"));
        m.put("coursewareid", w.get("id"));
        return m;
    }
}
