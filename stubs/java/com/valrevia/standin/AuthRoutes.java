/*
 * Stand-in routes of the auth area (real-name check and face scan), part of the stand-in server (see
 * StandInServer). Not the real service: the ID number is checked by its own rules (length, birth date,
 * GB 11643 check digit), the age comes from its birth date, and the "face scan" is a plain page on this
 * machine (/face/scan) standing for the WeChat/Alipay face pages: opening it finishes the scan, which passes
 * when the account's real name was verified here (or by its login) and fails otherwise. Five face scans per
 * user per day. All state lives in memory.
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AuthRoutes {

    public static final int DAILY_FACE_SCANS = 5;

    /** One face scan: pending (0) until its page is opened, then passed (1) or failed (-1). */
    static final class Flow {
        final String uid;
        final int authType;
        volatile int state;

        Flow(String uid, int authType) {
            this.uid = uid;
            this.authType = authType;
        }
    }

    private static final Map<LoginRoutes.Account, String> ID_NUMBERS = new ConcurrentHashMap<>();
    private static final Map<LoginRoutes.Account, Integer> AGES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> SCANS_TODAY = new ConcurrentHashMap<>();
    private static final Map<String, Flow> FLOWS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_FLOW = new AtomicInteger(1);

    private AuthRoutes() {
    }

    /** The account's age as far as real-name goes: -1 when its real name is not verified. */
    public static int realNameAge(LoginRoutes.Account a) {
        Integer age = AGES.get(a);
        if (age != null) {
            return age;
        }
        return a.checkRealName == 0 ? a.age : -1;
    }

    public static void register() {
        StandInServer.route("/v1/auth/checkRealName", AuthRoutes::checkRealName);
        StandInServer.route("/v1/auth/getRemainScanFaceNum", req -> {
            if (LoginRoutes.accountOfUid(req.param("uid")) == null) {
                return CoreRoutes.refuse(40005, "用户不存在");
            }
            JSONObject data = new JSONObject();
            data.put("num", remaining(req.param("uid")));
            return CoreRoutes.ok(data);
        });
        StandInServer.route("/v1/auth/getScanFaceUrl", AuthRoutes::getScanFaceUrl);
        StandInServer.route("/face/scan", AuthRoutes::facePage);
        StandInServer.route("/v1/auth/checkScanFaceResult", AuthRoutes::checkScanFaceResult);
    }

    private static StandInServer.Response checkRealName(StandInServer.Request req) {
        LoginRoutes.Account a = LoginRoutes.accountOfUid(req.param("uid"));
        if (a == null) {
            return CoreRoutes.refuse(40005, "用户不存在");
        }
        String name = req.param("realName");
        if (!name.matches("[\\p{IsHan}·]{2,15}")) {
            return CoreRoutes.refuse(50101, "请输入真实姓名");
        }
        String id = req.param("peopleId").toUpperCase();
        LocalDate birth = birthDate(id);
        if (birth == null) {
            return CoreRoutes.refuse(50102, "身份证号码有误，请核对后重新输入");
        }
        int age = Period.between(birth, LocalDate.now()).getYears();
        a.checkRealName = 0;
        AGES.put(a, age);
        if (id.equals(ID_NUMBERS.put(a, id))) {
            // the same ID again: the server only confirms, the client reads the age off the ID
            return CoreRoutes.ok("ExSuccess");
        }
        JSONObject data = new JSONObject();
        data.put("age", age);
        return CoreRoutes.ok(data);
    }

    /** The birth date of a valid 18-character ID number (GB 11643 check digit), else null. */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String todayKey(String uid) {
        return uid + "_" + LocalDate.now();
    }

    private static int remaining(String uid) {
        return Math.max(0, DAILY_FACE_SCANS - SCANS_TODAY.getOrDefault(todayKey(uid), 0));
    }

    private static StandInServer.Response getScanFaceUrl(StandInServer.Request req) {
        String uid = req.param("uid");
        if (LoginRoutes.accountOfUid(uid) == null) {
            return CoreRoutes.refuse(40005, "用户不存在");
        }
        int authType;
        try {
            authType = Integer.parseInt(req.param("authType"));
        } catch (NumberFormatException e) {
            authType = 0;
        }
        if (authType != 1 && authType != 2) {
            return CoreRoutes.refuse(50202, "不支持的认证方式");
        }
        if (remaining(uid) <= 0) {
            return CoreRoutes.refuse(50201, "今日人脸识别次数已用完，请明天再试");
        }
        SCANS_TODAY.merge(todayKey(uid), 1, Integer::sum);
        String flowId = "F" + NEXT_FLOW.getAndIncrement();
        FLOWS.put(flowId, new Flow(uid, authType));
        JSONObject data = new JSONObject();
        data.put("flowId", flowId);
        data.put("authUrl", StandInServer.BASE + "/face/scan?flowId=" + flowId + "&channel=" + (authType == 1 ? "alipay" : "wechat"));
        return CoreRoutes.ok(data);
    }

    /** The channel's face page: opening it is the scan; it shows the result text the SDK reads. */
    private static StandInServer.Response facePage(StandInServer.Request req) {
        Flow flow = FLOWS.get(req.param("flowId"));
        if (flow == null) {
            return StandInServer.Response.html("<html><body><p>链接已失效</p></body></html>");
        }
        if (flow.state == 0) {
            LoginRoutes.Account a = LoginRoutes.accountOfUid(flow.uid);
            flow.state = a != null && realNameAge(a) >= 0 ? 1 : -1;
        }
        String channel = flow.authType == 1 ? "支付宝" : "微信";
        String body = flow.state == 1
                ? "<h2>实名认证成功</h2><p>您已完成扫脸实名认证，认证流程已结束。</p>"
                : "<h2>认证未通过</h2><p>人脸信息未能与您的身份信息匹配，请重新发起认证。</p>";
        return StandInServer.Response.html("<html><head><meta charset=\"utf-8\"><title>" + channel + "人脸识别</title></head><body>"
                + body + "<p><a href=\"" + escape(req.param("redirectUrl")) + "\">返回游戏</a></p></body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static StandInServer.Response checkScanFaceResult(StandInServer.Request req) {
        Flow flow = FLOWS.get(req.param("flowId"));
        if (flow == null) {
            return CoreRoutes.refuse(50203, "人脸识别流水号不存在");
        }
        JSONObject data = new JSONObject();
        data.put("num", remaining(flow.uid));
        if (flow.state != 0) {
            data.put("result", flow.state == 1);
            data.put("message", flow.state == 1 ? "认证通过" : "人脸信息未能与您的身份信息匹配");
        }
        return CoreRoutes.ok(data);
    }
}
