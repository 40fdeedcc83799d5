/*
 * Stand-in routes of the login area: accounts, their playable accounts (bind users) and game roles,
 * guests per device, sessions, SMS codes, reminders. Not the real service: everything lives in memory
 * for the life of the process; a login answers only from what was registered here, and a wrong password
 * or an unknown token fails.
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginRoutes {

    /** One login (a name and password, or a guest of a device). */
    public static final class Account {
        public final String username;
        public volatile String password;
        public final String token = UUID.randomUUID().toString().replace("-", "") + "acct";
        public final int age;
        public final boolean guest;
        public volatile String phone = "";
        public volatile int checkRealName = 0;
        public volatile String trueName = "";
        /** 2 or 3: the real-name check also asks for a face scan (auth area). */
        public volatile int checkRealNameLevel = 1;
        public final List<Bind> binds = new ArrayList<>();
        /** The playable account logged in last: the one the server marks autoLogin. */
        volatile Bind lastBind;
        boolean isNew = true;

        Account(String username, String password, int age, boolean guest) {
            this.username = username;
            this.password = password;
            this.age = age;
            this.guest = guest;
        }
    }

    /** One playable account of a login, with its game roles. */
    public static final class Bind {
        public final String uid;
        public final String nickName;
        public final String authToken = UUID.randomUUID().toString().replace("-", "") + "bind";
        public final String loginToken = UUID.randomUUID().toString().replace("-", "");
        public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
        /** The red pack waiting for this account (a newcomer's); null once there is none. */
        public volatile String redPack = "8.88";
        final Account owner;

        Bind(Account owner, String uid, String nickName) {
            this.owner = owner;
            this.uid = uid;
            this.nickName = nickName;
        }
    }

    private static final AtomicInteger NEXT_UID = new AtomicInteger(100001);
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, Account> GUESTS = new ConcurrentHashMap<>();
    private static final Map<String, Object> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Bind> BINDS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();

    /** Registers a login with the given number of playable accounts. */
    public static synchronized Account addAccount(String username, String password, int age, int accounts) {
        Account a = new Account(username, password, age, false);
        for (int i = 1; i <= accounts; i++) {
            addBind(a, username + "_" + i);
        }
        ACCOUNTS.put(username, a);
        TOKENS.put(a.token, a);
        return a;
    }

    private static Bind addBind(Account a, String nick) {
        Bind b = new Bind(a, String.valueOf(NEXT_UID.getAndIncrement()), nick);
        a.binds.add(b);
        BINDS.put(b.uid, b);
        TOKENS.put(b.authToken, b);
        return b;
    }

    /** The notice the init answer carries (fields of NoticeData); null: none. */
    public static volatile JSONObject notice;

    /** The messages of the marquee bar, in order (server settings). */
    public static final List<String> marquee = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The code last sent to a phone (what the player would read on it). */
    public static String smsCode(String phone) {
        return SMS.get(phone);
    }

    public static Account account(String username) {
        return ACCOUNTS.get(username);
    }

    /** The login that owns the playable account uid (null: none). */
    public static Account accountOfUid(String uid) {
        Bind b = BINDS.get(uid);
        return b == null ? null : b.owner;
    }

    public static boolean hasSession(String uid) {
        return SESSIONS.containsKey(uid);
    }

    /** Whether the playable account uid holds a session and the login token is its own (the game server's check). */
    public static boolean hasSession(String uid, String loginToken) {
        Bind b = BINDS.get(uid);
        return b != null && b.loginToken.equals(loginToken) && SESSIONS.containsKey(uid);
    }

    private static StandInServer.Response ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("result", true);
        o.put("id", 0);
        o.put("message", "ok");
        o.put("data", data);
        return StandInServer.Response.json(o.toJSONString());
    }

    private static StandInServer.Response fail(int id, String message) {
        JSONObject o = new JSONObject();
        o.put("result", false);
        o.put("id", id);
        o.put("message", message);
        return StandInServer.Response.json(o.toJSONString());
    }

    /** The login answer (QGUserInfo); for a playable account its uid, login token and auth token. */
    private static JSONObject userInfo(Account a, Bind chosen) {
        JSONObject u = new JSONObject();
        JSONObject d = new JSONObject();
        JSONArray binds = new JSONArray();
        for (Bind b : a.binds) {
            JSONObject j = new JSONObject();
            j.put("uid", b.uid);
            j.put("nickName", b.nickName);
            j.put("authToken", b.authToken);
            j.put("autoLogin", b == a.lastBind ? 1 : 0);
            j.put("sale", "ACTIVE");
            j.put("roleList", new JSONArray(new ArrayList<Object>(b.roles.values())));
            binds.add(j);
        }
        d.put("uid", chosen == null ? a.binds.get(0).uid : chosen.uid);
        d.put("username", a.username);
        d.put("token", chosen == null ? "" : chosen.loginToken);
        d.put("upwd", a.guest ? "" : null);
        d.put("isGuest", a.guest ? 1 : 0);
        d.put("isNewUser", a.isNew ? 1 : 0);
        d.put("bindUsers", binds);
        if (chosen != null) {
            a.lastBind = chosen;
            String session = UUID.randomUUID().toString();
            SESSIONS.put(chosen.uid, session);
            d.put("siId", session);
        }
        a.isNew = false;
        u.put("userdata", d);
        u.put("authtoken", chosen == null ? a.token : chosen.authToken);
        // the age the real-name check took from the ID number, else the account's own
        int age = a.checkRealName == 0 ? AuthRoutes.realNameAge(a) : a.age;
        u.put("uAge", age);
        u.put("checkrealname", a.checkRealName);
        u.put("trueName", a.trueName);
        u.put("checkRealNameLevel", a.checkRealNameLevel);
        u.put("ckPlayTime", age > 0 && age < 18 ? 1 : 0);
        if (age > 0 && age < 18) {
            // minors have no play time left on this stand-in's days
            u.put("id", 40040);
            u.put("message", "根据防沉迷规定，您今日的游戏时间已用完");
        }
        return u;
    }

    public static void register() {
        StandInServer.route("/v1/user/loginByName", req -> {
            Account a = ACCOUNTS.get(req.param("username"));
            if (a == null) {
                return fail(40001, "账号不存在");
            }
            if (!a.password.equals(req.param("password"))) {
                return fail(40002, "账号或密码错误");
            }
            return ok(userInfo(a, null));
        });
        StandInServer.route("/v1/user/autoLogin", req -> {
            Object owner = TOKENS.get(req.param("authToken"));
            if (owner instanceof Account) {
                return ok(userInfo((Account) owner, null));
            }
            if (owner instanceof Bind) {
                Bind b = (Bind) owner;
                return ok(userInfo(b.owner, b));
            }
            return fail(40003, "登录已失效，请重新登录");
        });
        StandInServer.route("/v1/user/registerVisitor", req -> {
            String device = req.param("deviceId");
            Account a;
            synchronized (LoginRoutes.class) {
                a = GUESTS.get(device);
                if (a == null) {
                    a = new Account("guest" + NEXT_UID.get(), "", 0, true);
                    addBind(a, a.username);
                    GUESTS.put(device, a);
                    TOKENS.put(a.token, a);
                }
            }
            return ok(userInfo(a, null));
        });
        StandInServer.route("/v1/auth/getUserInfo", req -> {
            Bind b = BINDS.get(req.param("uid"));
            if (b == null) {
                return fail(40005, "用户不存在");
            }
            JSONObject o = new JSONObject();
            o.put("isBindPhone", b.owner.phone.isEmpty() ? 0 : 1);
            return ok(o);
        });
        StandInServer.route("/v1/system/getRemind", req -> {
            Bind b = BINDS.get(req.param("uid"));
            if (b == null) {
                return fail(40005, "用户不存在");
            }
            JSONObject o = new JSONObject();
            JSONObject real = new JSONObject();
            real.put("status", b.owner.checkRealName == 0 ? 0 : 1);
            real.put("msg", "请尽快完成实名认证");
            o.put("realName", real);
            JSONObject phone = new JSONObject();
            phone.put("status", b.owner.phone.isEmpty() ? 1 : 0);
            phone.put("msg", "绑定手机，保护账号安全");
            o.put("bindPhone", phone);
            return ok(o);
        });
        StandInServer.route("/v1/auth/logout", req -> {
            String uid = req.param("uid");
            if (!SESSIONS.remove(uid, req.param("sessionId")) && SESSIONS.remove(uid) == null) {
                return fail(40006, "未登录");
            }
            return ok("");
        });
        StandInServer.route("/v1/user/sendSmsCode", req -> {
            String phone = req.param("phone");
            if (phone.length() != 11) {
                return fail(40007, "手机号格式错误");
            }
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            SMS.put(phone, code);
            return ok("");
        });
        StandInServer.route("/v1/auth/changePassword", req -> {
            Bind b = BINDS.get(req.param("uid"));
            if (b == null) {
                return fail(40005, "用户不存在");
            }
            String phone = req.param("phone");
            if (!phone.equals(b.owner.phone)) {
                return fail(40008, "手机号与账号不符");
            }
            if (!req.param("code").equals(SMS.get(phone))) {
                return fail(40009, "验证码错误");
            }
            SMS.remove(phone);
            b.owner.password = req.param("newPassword");
            return ok("");
        });
        StandInServer.route("/v1/user/getRedPack", req -> {
            Bind b = BINDS.get(req.param("uid"));
            if (b == null || b.redPack == null) {
                return fail(40010, "暂无红包");
            }
            JSONObject o = new JSONObject();
            o.put("title", "新人红包");
            o.put("amount", b.redPack);
            o.put("desc", "红包已存入账户，充值时可抵扣");
            b.redPack = null;
            return ok(o);
        });
        StandInServer.route("/v1/system/getMarquee", req -> {
            JSONArray list = new JSONArray();
            for (String m : marquee) {
                JSONObject o = new JSONObject();
                o.put("content", m);
                list.add(o);
            }
            return ok(list);
        });
        StandInServer.route("/v1/auth/setGameRoleInfo", req -> {
            Bind b = BINDS.get(req.param("uid"));
            if (b == null) {
                return fail(40005, "用户不存在");
            }
            JSONObject role = new JSONObject();
            role.put("gameRoleName", req.param("gameRoleName"));
            role.put("serverName", req.param("serverName"));
            b.roles.put(req.param("serverId") + "/" + req.param("gameRoleId"), role);
            JSONObject reward = CoreRoutes.TRIAL_REWARDS.get(req.param("productCode") + "/" + req.param("serverId"));
            if (reward == null) {
                return ok("[]");
            }
            JSONObject notice = new JSONObject();
            notice.put("title", reward.getString("title"));
            notice.put("message", reward.getString("description"));
            JSONObject answer = new JSONObject();
            answer.put("trialRewardNotice", notice);
            answer.put("showNotification", reward);
            return ok(answer);
        });
    }
}
