/*
 * Stand-in for the app's PHP back end (indexapp.php?c=<Controller>&a=<action>), which can't be had here.
 * A small working replacement on the JDK's com.sun.net.httpserver with in-memory storage: it answers the
 * c/a pairs the app sends, in the JSON shapes the app's own parsing code reads. Actions live in the
 * *Actions classes beside it; fixed catalogues that only a back office would fill come from data/catalog.json.
 * Start alone: see the README (prints each SMS code it "sends" on its console).
 */
package com.norrorix.education.store.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StoreServer {

    /** One c/a action. */
    public interface Action {
        Object handle(Req req) throws Exception;
    }

    /** An uploaded file part. */
    public static class Upload {
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    /** A request: its parameters (query and form merged) and uploaded files. */
    public static class Req {
        public final String c, a;
        public final Map<String, String> params;
        public final Map<String, Upload> files;
        public final String baseUrl;

        Req(String c, String a, Map<String, String> params, Map<String, Upload> files, String baseUrl) {
            this.c = c;
            this.a = a;
            this.params = params;
            this.files = files;
            this.baseUrl = baseUrl;
        }

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double d(String key, double def) {
            try {
                return Double.parseDouble(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The caller: the app sends its user id as "id" (see StoreUtils.buildCommonParams). */
        public String uid() {
            return p("id");
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Db db = new Db();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private HttpServer http;
    private java.util.concurrent.ExecutorService executor;

    public StoreServer() {
        UserActions.register(this);
        UploadActions.register(this);
        RoomActions.register(this);
        TeacherActions.register(this); SocialActions.register(this); PayActions.register(this);
        LessonActions.register(this); ScheduleActions.register(this); CoursewareActions.register(this); HomeworkActions.register(this);
    }

    public void on(String c, String a, Action action) {
        actions.put(key(c, a), action);
    }

    public Action action(String c, String a) {
        return actions.get(key(c, a));
    }

    private static String key(String c, String a) {
        // PHP controller and action names are case-insensitive
        return (c + "/" + a).toLowerCase();
    }

    public static StoreServer start(int port) throws IOException {
        StoreServer s = new StoreServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** The sign-in service: makes a random code, "sends" it by printing it (the SMS). */
    public synchronized String sendSms(String mobile) {
        String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS] to " + mobile + ": your code is " + code);
        return code;
    }

    /** The last code sent to this number (what the phone's owner reads), or null. */
    public synchronized String lastSms(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized boolean checkSms(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    // ---- JSON answers ----

    public static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "成功");
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", msg);
        return m;
    }

    /** Rows of one page: pageno counts from 1, pagesize defaults to 10. */
    public static <T> List<T> page(List<T> rows, Req req) {
        int size = req.i("pagesize", 10);
        int no = Math.max(1, req.i("pageno", 1));
        if (size <= 0) return rows;
        int from = Math.min(rows.size(), (no - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                Upload u = db.uploads.get(path.substring("/upload/".length()));
                String range = ex.getRequestHeaders().getFirst("Range");
                if (u == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (range != null && range.matches("bytes=\\d+-\\d*")) {
                    // a download resumed from the bytes it has (the app's update download)
                    String[] ab = range.substring(6).split("-", -1);
                    int from = (int) Math.min(Long.parseLong(ab[0]), u.data.length);
                    int to = ab[1].isEmpty() ? u.data.length : (int) Math.min(Long.parseLong(ab[1]) + 1, u.data.length);
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + u.data.length);
                    send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(u.data, from, Math.max(from, to)));
                } else {
                    send(ex, 200, u.contentType == null ? "application/octet-stream" : u.contentType, u.data);
                }
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Upload> files = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String c = params.getOrDefault("c", ""), a = params.getOrDefault("a", "");
            Action action = actions.get(key(c, a));
            Object answer;
            if (action == null) {
                System.out.println("[server] no action " + c + "/" + a);
                answer = fail("未知接口 " + c + "/" + a);
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                Req req = new Req(c, a, params, files, "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/");
                synchronized (db) {
                    answer = action.handle(req);
                }
            }
            byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            boolean page = answer instanceof String && ((String) answer).startsWith("<"); // an HTML page (terms, share links)
            send(ex, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8", out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            String fileName = attr(head, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)Content-Type:\\s*([^\r\n]+)").matcher(head);
                u.contentType = m.find() ? m.group(1).trim() : null;
                u.data = content.getBytes(StandardCharsets.ISO_8859_1);
                files.put(name, u);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        StoreServer s = start(port);
        System.out.println("[server] store stand-in on " + s.url() + "  (the app: -Dstore.server=" + s.url() + ")");
    }
}
