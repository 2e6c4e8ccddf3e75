/*
 * Back-end stand-in (see StoreServer): sign-in and the user's own record — the SMS code, login by code
 * and by password, and the profile update. Passwords are kept only as a salted hash.
 */
package com.norrorix.education.store.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
