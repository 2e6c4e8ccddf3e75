/*
 * Back-end stand-in (see StoreServer): "Unipay" — ordering a class. Every order is recorded in "orders".
 * A paid class gets the order string that the app hands to Alipay's PayTask; no payment can be made
 * here, so that order stays unpaid (paystate 0). A class that costs nothing (after the coupon) is
 * ordered at once: the order is complete (paystate 1) and the user is signed up in "classusers".
 */
package com.norrorix.education.store.server;

import static com.norrorix.education.store.server.RoomActions.*;

import com.google.gson.Gson;

import java.util.Map;

class PayActions {

    @SuppressWarnings("unchecked")
    static void register(StoreServer s) {
        Db db = s.db;
        s.on("Unipay", "AlipayGenerateOrderMessage", req -> {
            Object o = order(db, req);
            if (!(o instanceof Map)) return fail((String) o);
            Map<String, Object> order = (Map<String, Object>) o;
            if (dbl(order.get("paymoney")) <= 0) return fail("该课程无需支付");
            db.insert("orders", order);
            // Alipay's app payment gateway expects an order string with a real app_id and with
            // sign_type and sign parameters. The string returned below leaves app_id empty and has
            // neither sign_type nor sign, so a PayTask given it cannot complete a payment.
            String biz = new Gson().toJson(Db.row("out_trade_no", order.get("out_trade_no"),
                    "total_amount", String.format("%.2f", dbl(order.get("paymoney"))), "subject", order.get("subject"),
                    "product_code", "QUICK_MSECURITY_PAY"));
            // Alipay's app order string (unsigned: this stand-in holds no merchant key)
            return "app_id=&biz_content=" + encode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&timestamp=" + encode(now()) + "&version=1.0";
        });
        s.on("Unipay", "OrderClass", req -> {
            Object o = order(db, req);
            if (!(o instanceof Map)) return fail((String) o);
            Map<String, Object> order = (Map<String, Object>) o;
            if (dbl(order.get("paymoney")) > 0) return fail("该课程需要支付");
            order.put("paystate", 1);
            order.put("paytype", "free");
            db.insert("orders", order);
            String[] start = split(req.p("planstarttime")), end = split(req.p("planendtime"));
            Map<String, Object> user = user(db, req.uid());
            db.insert("classusers", Db.row("userid", req.uid(), "rid", num(req.p("rid")), "lessonid", num(req.p("lessonid")),
                    "classid", num(req.p("classid")), "username", req.p("username"), "phone", user.get("bindmobile"),
                    "headimg", user.get("headimg"), "out_trade_no", order.get("out_trade_no"), "paymoney", 0,
                    "startdate", start[0], "enddate", end[0], "starttime", start[1], "endtime", end[1], "addtime", now()));
            Map<String, Object> m = ok();
            m.put("out_trade_no", order.get("out_trade_no"));
            return m;
        });
    }

    /** The order the request makes (not yet stored), or the reason it can't be made. */
    private static Object order(Db db, StoreServer.Req req) {
        Map<String, Object> user = user(db, req.uid());
        if (user == null) return "请先登录";
        Map<String, Object> cls = db.find("classes", "id", req.p("classid"));
        Map<String, Object> lesson = db.find("lessons", "id", req.p("lessonid"));
        if (cls == null || lesson == null) return "课程不存在";
        if (req.p("username").isEmpty()) return "请填写学员姓名";
        for (Map<String, Object> cu : db.table("classusers")) {
            if (req.uid().equals(str(cu.get("userid"))) && req.p("classid").equals(str(cu.get("classid")))) return "您已报名该班级";
        }
        double price = num(cls.get("democlass")) == 1 ? 0 : dbl(cls.get("actualprice"));
        double discount = 0;
        String code = req.p("discountcode");
        if (!code.isEmpty()) {
            Map<String, Object> c = db.find("coupons", "id", code);
            if (c == null || !SocialActions.usable(db, c, req.p("rid"), req.p("lessonid"), req.p("classid"))) return "优惠券不可用";
            discount = dbl(c.get("discountmoney"));
        }
        String tradeNo = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + db.nextId("tradeno");
        return Db.row("out_trade_no", tradeNo, "userid", req.uid(), "rid", num(req.p("rid")), "lessonid", num(req.p("lessonid")),
                "classid", num(req.p("classid")), "username", req.p("username"), "phone", user.get("bindmobile"),
                "planstarttime", req.p("planstarttime"), "planendtime", req.p("planendtime"), "discountcode", code,
                "discountmoney", Math.min(price, discount), "paymoney", Math.max(0, price - discount), "paystate", 0,
                "paytype", "alipay", "subject", decode(str(lesson.get("lessonname"))) + " " + decode(str(cls.get("classname"))),
                "addtime", now());
    }

    /** "yyyy-MM-dd HH:mm:ss" into the date and the time ("" where missing). */
    private static String[] split(String dateTime) {
        String[] p = dateTime.trim().split(" +");
        return new String[]{p[0], p.length > 1 ? p[1] : ""};
    }
}
