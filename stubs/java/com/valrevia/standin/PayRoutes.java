/*
 * Stand-in routes of the pay area, part of the stand-in server (see StandInServer). It is a billing
 * stand-in, not the real service: orders are created and kept in memory and every one stays UNPAID; nothing
 * here ever marks an order paid. The cashier (/v1/pay/cashier) and the pay app's page (/v1/pay/h5) are plain
 * pages on this machine. Orders are refused by the anti-addiction rules from the account's state (real name,
 * guest, age, this month's paid total) and, for coin/balance pay types, by the user's 6-digit pay password.
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {

    /** One order as created by /v1/auth/createOrder. */
    public static final class Order {
        public final String orderNo;
        public final String uid;
        public final BigDecimal amount;
        public final String subject;
        public final String payType;
        public final String roleId;
        public final String roleName;
        public final String serverName;
        /** Never set by the stand-in: an order is unpaid. */
        public volatile boolean paid;

        Order(String orderNo, String uid, BigDecimal amount, String subject, String payType, String roleId, String roleName, String serverName) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.amount = amount;
            this.subject = subject;
            this.payType = payType;
            this.roleId = roleId;
            this.roleName = roleName;
            this.serverName = serverName;
        }
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> PAY_PASSWORDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);

    private PayRoutes() {
    }

    /** The order with this number (null: none). */
    public static Order order(String orderNo) {
        return ORDERS.get(orderNo);
    }

    public static void register() {
        StandInServer.route("/v1/pay/cashier", PayRoutes::cashier);
        StandInServer.route("/v1/pay/h5", req -> {
            Order o = ORDERS.get(req.param("orderNo"));
            String text = o == null ? "订单不存在" : "订单 " + o.orderNo + "（" + o.subject + "）待支付 ¥" + o.amount;
            return StandInServer.Response.html("<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>");
        });
        StandInServer.route("/v1/auth/createOrder", PayRoutes::createOrder);
        StandInServer.route("/v1/auth/queryPayResult", PayRoutes::queryPayResult);
        StandInServer.route("/v1/auth/getWallet", req -> {
            if (LoginRoutes.accountOfUid(req.param("uid")) == null) {
                return CoreRoutes.refuse(40005, "用户不存在");
            }
            JSONObject data = new JSONObject();
            data.put("amount", "0.00");
            data.put("balance", "0.00");
            return CoreRoutes.ok(data);
        });
        StandInServer.route("/v1/auth/setPytPass", req -> {
            if (LoginRoutes.accountOfUid(req.param("uid")) == null) {
                return CoreRoutes.refuse(40005, "用户不存在");
            }
            if (!req.param("password").matches("\\d{6}")) {
                return CoreRoutes.refuse(50013, "支付密码须为6位数字");
            }
            PAY_PASSWORDS.put(req.param("uid"), req.param("password"));
            return CoreRoutes.ok("");
        });
    }

    private static StandInServer.Response cashier(StandInServer.Request req) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>");
        html.append("<p>").append(escape(req.param("orderSubject"))).append("</p><h2>¥").append(escape(req.param("amount"))).append("</h2>");
        String[][] types = {{"2", "微信支付"}, {"1", "支付宝"}, {"173", "官方币"}, {"244", "余额"}};
        for (String[] t : types) {
            html.append("<button onclick=\"NutPay.pay(JSON.stringify({payTypeId:'").append(t[0]).append("'}))\">")
                    .append(t[1]).append("</button>");
        }
        html.append("<button onclick=\"NutPay.close()\">关闭</button>");
        html.append("<script>window.nutCallback=function(r){document.title=JSON.stringify(r);}</script></body></html>");
        return StandInServer.Response.html(html.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static StandInServer.Response createOrder(StandInServer.Request req) {
        String uid = req.param("uid");
        LoginRoutes.Account a = LoginRoutes.accountOfUid(uid);
        if (a == null) {
            return CoreRoutes.refuse(40005, "用户不存在");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.param("amount"));
        } catch (NumberFormatException e) {
            return CoreRoutes.refuse(50001, "金额有误");
        }
        if (amount.signum() <= 0 || req.param("orderSubject").isEmpty() || req.param("productOrderNo").isEmpty()) {
            return CoreRoutes.refuse(50001, "订单信息不完整");
        }
        if (req.param("roleId").isEmpty() || req.param("serverName").isEmpty()) {
            return CoreRoutes.refuse(50002, "角色信息不完整");
        }
        int age = AuthRoutes.realNameAge(a);
        if (age < 0) {
            return CoreRoutes.refuse(50012, "根据相关规定未实名账号不能使用支付服务");
        }
        if (a.guest) {
            return CoreRoutes.refuse(50007, "游客账号不能充值，请前往个人中心绑定手机号");
        }
        if (age < 8) {
            return CoreRoutes.refuse(50006, "根据国家规定，未满8周岁的用户不能充值");
        }
        if (age < 18) {
            BigDecimal single = new BigDecimal(age < 16 ? 50 : 100);
            BigDecimal monthly = new BigDecimal(age < 16 ? 200 : 400);
            if (amount.compareTo(single) > 0) {
                return CoreRoutes.refuse(age < 16 ? 50008 : 50010, "未成年人单次充值不能超过" + single + "元");
            }
            if (paidTotal(uid).add(amount).compareTo(monthly) > 0) {
                return CoreRoutes.refuse(age < 16 ? 50009 : 50010, "未成年人每月充值不能超过" + monthly + "元");
            }
        }
        String payType = req.param("payType");
        boolean coins = "173".equals(payType) || "244".equals(payType) || "248".equals(payType);
        if (coins && !req.param("password").equals(PAY_PASSWORDS.get(uid))) {
            return CoreRoutes.refuse(50011, PAY_PASSWORDS.containsKey(uid) ? "支付密码错误，请重新输入" : "您还未设置支付密码");
        }
        Order o = new Order("NP" + System.currentTimeMillis() % 100000 + NEXT_ORDER.getAndIncrement(), uid, amount,
                req.param("orderSubject"), payType, req.param("roleId"), req.param("roleName"), req.param("serverName"));
        ORDERS.put(o.orderNo, o);
        JSONObject data = new JSONObject();
        data.put("orderNo", o.orderNo);
        data.put("payParams", coins ? "" : StandInServer.BASE + "/v1/pay/h5?orderNo=" + o.orderNo);
        return CoreRoutes.ok(data);
    }

    private static BigDecimal paidTotal(String uid) {
        BigDecimal total = BigDecimal.ZERO;
        for (Order o : ORDERS.values()) {
            if (o.paid && o.uid.equals(uid)) {
                total = total.add(o.amount);
            }
        }
        return total;
    }

    private static StandInServer.Response queryPayResult(StandInServer.Request req) {
        Order o = ORDERS.get(req.param("orderId"));
        if (o == null || !o.uid.equals(req.param("uid"))) {
            return CoreRoutes.refuse(50301, "订单不存在");
        }
        JSONObject data = new JSONObject();
        data.put("orderNo", o.orderNo);
        data.put("payStatus", o.paid ? 1 : 0);
        if (o.paid && paidTotal(o.uid).compareTo(o.amount) == 0) {
            JSONObject notice = new JSONObject();
            notice.put("title", "首充奖励");
            notice.put("text", "首充礼包已发放，前往福利页领取");
            notice.put("code", 0);
            notice.put("gift", "cpl");
            data.put("rewardNotice", notice);
        }
        return CoreRoutes.ok(data);
    }
}
