// Stand-in for the game's SDK sign-in and pay server (the real one is not part of this project); see the class comment.
package com.belnotra.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A plain stand-in for the game's SDK sign-in and pay server. The real server is not part of this project;
 * this one is used by the tests and by the demo's start. It runs on the JDK's HttpServer (127.0.0.1, port 0 by default)
 * and keeps everything in memory: accounts, tokens, SMS codes, sub-accounts, real-name status, plat-coin balances,
 * read marks and orders.
 *
 * Protocol: every ApiService call is a form-encoded POST to {@code <base>/api/<methodName>}; the
 * server dispatches on the last path segment (or on {@code a=} for the old {@code index.php?g=api&m=pay&a=payQuery}
 * form). Replies are HTTP 200 with {@code {"status":1,"msg":"ok","data":...}}; errors carry another status and a
 * user-visible msg with {@code "data":null}. Signs are not checked. {@code GET v1/question/sdk-question} answers the
 * AppApiService client ({@code status 200}). A few tiny HTML pages stand for the H5 pay centre, the cashier and the
 * result page.
 */
public final class SdkStubServer {

    /** An error reply: status != 1 and a user-visible message. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static final class Small {
        final String appUid, nick;
        int playedToday; // seconds reported by onlineDuration
        Small(String appUid, String nick) { this.appUid = appUid; this.nick = nick; }
    }

    static final class User {
        final String uid, username;
        String password; // null: account made by SMS login, no password yet
        String mobile = "";
        String token;
        int realNameStatus = 2; // 0 verified, 1 verifying, 2 not verified
        int age, coins, cancelStatus;
        int played; // seconds, for the try-play limit
        long cancelAt;
        final List<Small> smalls = new ArrayList<>();
        final Set<String> read = new HashSet<>();
        final Map<String, String> gifts = new HashMap<>(); // pid -> code
        Map<String, String> role = new HashMap<>();

        User(String uid, String username) { this.uid = uid; this.username = username; }
    }

    static final class Order {
        final String id, uid, amount, product;
        final int coins; // plat coins credited when paid (platCoinPay), else 0
        final long created = System.currentTimeMillis();
        boolean paid;

        Order(String id, String uid, String amount, String product, int coins) {
            this.id = id;
            this.uid = uid;
            this.amount = amount;
            this.product = product;
            this.coins = coins;
        }
    }

    private static final int PAGE = 3;
    private static final String[] GIFT_NAMES = {"新手礼包", "每日礼包", "VIP专属礼包", "开服礼包", "节日礼包"};
    private static final String[] ACTIVITY_NAMES = {"游戏公告", "首充双倍", "累充好礼", "开服冲级", "周末狂欢", "登录有礼"};
    private static final int[] DENOMINATIONS = {6, 30, 68, 128, 328, 648};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;
    private final String base;

    private final Map<String, User> users = new LinkedHashMap<>(); // uid -> user
    private final Map<String, String> smsCodes = new HashMap<>(); // mobile#type -> code
    private final Map<String, String> lastSms = new HashMap<>(); // mobile -> last code
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> giftUsed = new HashMap<>();
    private final Map<String, User> devices = new HashMap<>(); // machine_code -> the device's read marks
    private int nextUid = 10001;
    private int nextAppUid = 20001;
    private int nextOrder = 1;
    private String lastOrderId;

    private boolean serviceClosed;
    private boolean h5PayMode;
    private boolean visitorMode;
    private boolean underAgeMode;
    private boolean forceRealName;
    private boolean fastForward;

    private SdkStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ------------------------------------------------------------------ Java API

    /** Starts a server on 127.0.0.1 and a free port. */
    public static SdkStubServer start() {
        return start(0);
    }

    public static SdkStubServer start(int port) {
        try {
            return new SdkStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** Base URL for RetrofitClient, ending with "/". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Marks an order paid (what the payment provider would do); a plat-coin order credits its coins. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (!o.paid && o.coins > 0 && users.get(o.uid) != null) users.get(o.uid).coins += o.coins;
        o.paid = true;
    }

    /** The code last "sent" by sendSms to this phone, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** doInit answers is_fast_forward 1: the SDK loads the host app's speed-up library. */
    public synchronized void setFastForward(boolean on) {
        fastForward = on;
    }

    /** doInit answers closing_time 1; small-account login answers status 30. */
    public synchronized void setServiceClosed(boolean closed) {
        serviceClosed = closed;
    }

    /** doInit answers pay_mode 1 (H5 pay centre) instead of 0 (native pay dialog). */
    public synchronized void setH5PayMode(boolean h5) {
        h5PayMode = h5;
    }

    /** doInit answers visitor_mode 1: players without real name may try the game for try_play_duration hours. */
    public synchronized void setVisitorMode(boolean on) {
        visitorMode = on;
    }

    /** doInit answers under_age_model 1: minors get a daily time limit and a pay limit. */
    public synchronized void setUnderAgeMode(boolean on) {
        underAgeMode = on;
    }

    /** doInit answers name_auth_enabled 1: small-account login and pay need a real name (status 44). */
    public synchronized void setForceRealName(boolean on) {
        forceRealName = on;
    }

    /** Creates an account directly (as usernameRegister would) and returns its uid. */
    public synchronized String addAccount(String username, String password) {
        return register(username, password, "").uid;
    }

    public static void main(String[] args) {
        SdkStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (p.containsKey("a") && name.endsWith(".php")) name = p.get("a");
            if (path.endsWith("v1/question/sdk-question")) {
                send(ex, "application/json", gson.toJson(m("status", 200, "msg", "", "data", questions())));
            } else if (path.startsWith("/api/") || name.equals("payQuery")) {
                Object reply;
                synchronized (this) {
                    try {
                        reply = m("status", 1, "msg", "ok", "data", api(name, p));
                    } catch (Fail f) {
                        reply = m("status", f.status, "msg", f.getMessage(), "data", null);
                    }
                }
                send(ex, "application/json", gson.toJson(reply));
            } else {
                String html;
                synchronized (this) {
                    html = page(name, p);
                }
                if (html == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, "text/html", html);
                }
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            if (!k.isEmpty()) into.putIfAbsent(k, i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Builds an ordered JSON object from key/value pairs. */
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return (int) Float.parseFloat(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ------------------------------------------------------------------ API dispatch

    private Object api(String name, Map<String, String> p) {
        switch (name) {
            case "doInit": return init(p);
            case "aMap": return m("H5_MOBILE_PAY", base + "paycenter", "REPORT_DATA", base + "api/reportData",
                    "H5_MOBILE_PAY1", base + "paycenter", "H5_MOBILE_PAY2", base + "paycenter",
                    "PAY_QUERY", base + "api/payQuery");
            case "login": return login(p);
            case "authLogin": {
                User u = users.get(str(p, "uid"));
                if (u == null || !u.token.equals(str(p, "token"))) throw new Fail(17, "登录已失效，请重新登录");
                return userInfo(u, false);
            }
            case "usernameRegister": {
                String username = str(p, "username");
                if (!username.matches("\\S{6,20}")) throw new Fail(2, "用户名需为6-20位字符");
                checkPassword(str(p, "password"));
                return userInfo(register(username, str(p, "password"), ""), false);
            }
            case "oneKeyRegister": {
                checkPassword(str(p, "password"));
                String username;
                do {
                    username = "bt" + (100000 + random.nextInt(900000));
                } while (byName(username) != null);
                return userInfo(register(username, str(p, "password"), ""), false);
            }
            case "mobileRegister": {
                String mobile = str(p, "mobile");
                if (byMobile(mobile) != null) throw new Fail(2, "该手机号已注册");
                checkPassword(str(p, "password"));
                useCode(mobile, str(p, "code"), 1);
                return userInfo(register(mobile, str(p, "password"), mobile), false);
            }
            case "codeLogin": {
                String mobile = str(p, "mobile");
                useCode(mobile, str(p, "code"), 5);
                User u = byMobile(mobile);
                if (u == null) u = register(mobile, null, mobile);
                u.token = newToken();
                return userInfo(u, u.password == null);
            }
            case "sendSms": return sendSms(p);
            case "recoverPwd": {
                String mobile = str(p, "mobile");
                User u = byMobile(mobile);
                if (u == null) throw new Fail(2, "该手机号未注册");
                checkPassword(str(p, "password"));
                useCode(mobile, str(p, "code"), 4);
                u.password = str(p, "password");
                return m();
            }
            case "setPwd":
            case "modifyPwd": {
                User u = users.get(str(p, "id"));
                if (u == null || !u.token.equals(str(p, "token"))) throw new Fail(17, "登录已失效，请重新登录");
                if (name.equals("modifyPwd") && !str(p, "old_password").equals(u.password)) throw new Fail(2, "原密码错误");
                checkPassword(str(p, "password"));
                u.password = str(p, "password");
                return m();
            }
            case "getUserAgreement": return "<h3>用户协议</h3><p>欢迎使用本游戏服务。注册即表示您同意遵守本协议。</p>";
            case "getPrivacyPolicy": return "<h3>隐私政策</h3><p>我们仅收集提供服务所必需的信息。</p>";
            case "bindMobile": {
                User u = user(p);
                String mobile = str(p, "mobile");
                User other = byMobile(mobile);
                if (other != null && other != u) throw new Fail(2, "该手机号已被其他账号绑定");
                useCode(mobile, str(p, "code"), 2);
                u.mobile = mobile;
                return m();
            }
            case "unBindMobile": {
                User u = user(p);
                String mobile = str(p, "mobile");
                if (u.mobile.isEmpty() || !u.mobile.equals(mobile)) throw new Fail(2, "手机号与绑定的手机号不一致");
                if (!str(p, "code").equals(smsCodes.get(mobile + "#3"))) useCode(mobile, str(p, "code"), 5);
                smsCodes.remove(mobile + "#3");
                u.mobile = "";
                return m();
            }
            case "cancelAccount": {
                User u = user(p);
                u.cancelStatus = num(p, "status", 0) == 1 ? 1 : 0;
                u.cancelAt = System.currentTimeMillis();
                return m();
            }
            case "getCancelAccountStatus": {
                User u = user(p);
                long left = u.cancelStatus == 1 ? 7 * 24 * 3600 - (System.currentTimeMillis() - u.cancelAt) / 1000 : 0;
                return m("cancel_status", u.cancelStatus, "expire_time", Math.max(0, left));
            }
            case "getPayList": return payList(p);
            case "realName": return realName(p);
            case "smallUsernameLogin": return smallLogin(p);
            case "addSmallUsername": {
                User u = user(p);
                String nick = str(p, "nick_name").isEmpty() ? str(p, "nickname") : str(p, "nick_name");
                if (nick.isEmpty()) throw new Fail(2, "请输入小号名称");
                if (u.smalls.size() >= 10) throw new Fail(2, "小号数量已达上限");
                u.smalls.add(new Small(String.valueOf(nextAppUid++), nick));
                return smallList(u);
            }
            case "reportOffline": user(p); return m();
            case "onlineDuration": {
                User u = user(p);
                u.played += 300;
                Small s = small(u, str(p, "app_uid"));
                if (s != null) s.playedToday += 300;
                return m();
            }
            case "getNewRedPoint": {
                User u = optUser(p);
                return m("new_activity_id", ACTIVITY_NAMES.length, "new_activity_status", isRead(u, 2, ACTIVITY_NAMES.length),
                        "new_voucher_id", 2, "new_voucher_status", isRead(u, 4, 2),
                        "new_package_id", GIFT_NAMES.length, "new_package_status", isRead(u, 3, GIFT_NAMES.length));
            }
            case "readActivity": {
                User u = user(p);
                String id = str(p, "target_id").isEmpty() ? str(p, "activityId") : str(p, "target_id");
                String mark = num(p, "type", 0) + ":" + id;
                u.read.add(mark);
                device(p).read.add(mark);
                return m();
            }
            case "getActivityList": return activityList(p);
            case "getActivityDetail": {
                int id = num(p, "activity_id", 0);
                if (id < 1 || id > ACTIVITY_NAMES.length) throw new Fail(2, "活动不存在");
                return activity(id, optUser(p));
            }
            case "getGiftList": return giftList(p);
            case "getGiftDetail": {
                User u = optUser(p);
                if (u == null) u = byName(str(p, "username"));
                int id = num(p, "pid", 0);
                if (id < 1 || id > GIFT_NAMES.length) throw new Fail(2, "礼包不存在");
                return gift(id, u);
            }
            case "getGift": {
                User u = user(p);
                int id = num(p, "pid", 0);
                if (id < 1 || id > GIFT_NAMES.length) throw new Fail(2, "礼包不存在");
                String code = u.gifts.get(String.valueOf(id));
                if (code != null) return code;
                if (giftUsed.getOrDefault(String.valueOf(id), 0) >= 100) throw new Fail(2, "礼包已领完");
                code = "GIFT" + id + "-" + Integer.toHexString(0x100000 + random.nextInt(0xEFFFFF)).toUpperCase(Locale.ROOT);
                u.gifts.put(String.valueOf(id), code);
                giftUsed.merge(String.valueOf(id), 1, Integer::sum);
                return code;
            }
            case "getKaiFu": return kaiFu(p);
            case "getFanLi": return m("rebate", "<p>单日累计充值满100元返利10%，满500元返利15%。</p>",
                    "vip", "<p>累计充值满1000元成为VIP，享专属客服与礼包。</p>");
            case "getTaskList": {
                User u = user(p);
                List<Object> tasks = new ArrayList<>();
                String[] names = {"每日登录", "绑定手机", "实名认证"};
                boolean[] done = {true, !u.mobile.isEmpty(), u.realNameStatus == 0};
                for (int i = 0; i < names.length; i++) {
                    tasks.add(m("id", i + 1, "task_name", names[i], "img_url", "", "amounts", String.valueOf(10 * (i + 1)),
                            "daily_reward_nums", "1", "completion_status", done[i] ? 2 : -1, "complete_num", done[i] ? 1 : 0));
                }
                return m("current_integral", String.valueOf(u.coins * 10),
                        "purchase_card", m("img_url", "", "name", "省钱卡", "receive_status", 0, "expire", 0),
                        "task_list", tasks);
            }
            case "getGameVoucherList": {
                User u = user(p);
                return m("card", cards(), "list", vouchers(u, Float.MAX_VALUE), "is_card", false);
            }
            case "payInit": {
                User u = user(p);
                float amount = num(p, "amount", 0);
                List<Object> vouchers = vouchers(u, amount);
                return m("voucher_num", vouchers.size(), "platform_money", u.coins, "nick_name", u.username, "is_card", false,
                        "username", u.username, "available_pay_type", Arrays.asList(1, 2, 3, 4, 10), "voucher_list", vouchers,
                        "card", cards(), "pay_platform_money", u.coins);
            }
            case "pay": return pay(p);
            case "platCoinPay": {
                User u = user(p);
                checkPayAllowed(u, num(p, "amount", 0));
                int coins = num(p, "denomination", 0);
                if (coins <= 0) throw new Fail(2, "请选择充值金额");
                Order o = newOrder(u, str(p, "amount"), coins + "平台币", coins);
                return m("url", base + "cashier?order=" + o.id, "orderID", o.id, "payType", str(p, "payType"));
            }
            case "payQuery":
            case "wxPayQuery": {
                Order o = orders.get(str(p, "orderID"));
                if (o == null) throw new Fail(2, "订单不存在");
                return m("order_status", o.paid ? 1 : 3, "url", o.paid ? base + "payResult?order=" + o.id : "");
            }
            case "submitPayErrorMsg": return m();
            case "getDenominationList": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < DENOMINATIONS.length; i++) list.add(m("id", String.valueOf(i + 1), "amount", (float) DENOMINATIONS[i], "discount", 0f));
                return list;
            }
            case "refreshPlatCoin":
            case "getPlatCoinNum": return user(p).coins;
            case "submitRoleInfo":
            case "reportData": {
                User u = users.get(str(p, "userID"));
                if (u == null) u = optUser(p);
                if (u == null) throw new Fail(2, "用户不存在");
                u.role = new HashMap<>(p);
                return m();
            }
            case "getKFInfo": return m("qq", "800000000", "mobile", "400-000-0000", "wechat", "belnotra_kf", "work_time", "9:00-18:00");
            case "getRoleInfo": {
                User u = user(p);
                return m("id", str(u.role, "roleID").isEmpty() ? "" : "1", "server_name", str(u.role, "serverName"),
                        "role_id", str(u.role, "roleID"), "role_name", str(u.role, "roleName"), "username", u.username, "game_name", "BelnoTra");
            }
            default: throw new Fail(404, "接口不存在: " + name);
        }
    }

    // ------------------------------------------------------------------ accounts

    private User register(String username, String password, String mobile) {
        if (byName(username) != null) throw new Fail(2, "该用户名已被注册");
        User u = new User(String.valueOf(nextUid++), username);
        u.password = password;
        u.mobile = mobile;
        u.token = newToken();
        u.smalls.add(new Small(String.valueOf(nextAppUid++), "小号1"));
        users.put(u.uid, u);
        return u;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() | 0x1000000000000000L);
    }

    private User byName(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    private User byMobile(String mobile) {
        if (mobile.isEmpty()) return null;
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The caller's account from uid (and token when sent), or null when no one is signed in. */
    private User optUser(Map<String, String> p) {
        User u = users.get(str(p, "uid"));
        if (u != null && !str(p, "token").isEmpty() && !u.token.equals(str(p, "token"))) {
            throw new Fail(17, "登录已过期，请重新登录");
        }
        return u;
    }

    private User user(Map<String, String> p) {
        User u = optUser(p);
        if (u == null) throw new Fail(17, "登录已失效，请重新登录");
        return u;
    }

    private static Small small(User u, String appUid) {
        for (Small s : u.smalls) if (s.appUid.equals(appUid)) return s;
        return null;
    }

    private static void checkPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20) throw new Fail(2, "密码需为6-20位");
    }

    private Object login(Map<String, String> p) {
        String name = str(p, "username");
        User u = byName(name);
        if (u == null) u = byMobile(name);
        if (u == null) throw new Fail(2, "账号不存在");
        if (u.password == null || !u.password.equals(str(p, "password"))) throw new Fail(2, "密码错误");
        u.token = newToken();
        return userInfo(u, false);
    }

    private Object userInfo(User u, boolean askPassword) {
        return m("uid", u.uid, "username", u.username, "nick_name", u.username, "mobile", u.mobile, "token", u.token,
                "game_name", "BelnoTra", "list", smallList(u),
                "set_password", askPassword ? m("id", u.uid, "token", u.token) : null,
                "real_name_status", u.realNameStatus, "age", u.age);
    }

    private static List<Object> smallList(User u) {
        List<Object> list = new ArrayList<>();
        for (Small s : u.smalls) list.add(m("app_uid", s.appUid, "nick_name", s.nick));
        return list;
    }

    private Object sendSms(Map<String, String> p) {
        String mobile = str(p, "mobile");
        int type = num(p, "type", 0);
        if (!mobile.matches("1\\d{10}")) throw new Fail(2, "请输入正确的手机号");
        if (type == 1 && byMobile(mobile) != null) throw new Fail(2, "该手机号已注册");
        if ((type == 3 || type == 4) && byMobile(mobile) == null) throw new Fail(2, "该手机号未注册");
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile + "#" + type, code);
        lastSms.put(mobile, code);
        return m();
    }

    private void useCode(String mobile, String code, int type) {
        String sent = smsCodes.get(mobile + "#" + type);
        if (sent == null) throw new Fail(2, "请先获取验证码");
        if (!sent.equals(code)) throw new Fail(2, "验证码错误");
        smsCodes.remove(mobile + "#" + type);
    }

    private Object realName(Map<String, String> p) {
        User u = user(p);
        String name = str(p, "real_name");
        String card = str(p, "id_card");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) throw new Fail(2, "请输入正确的姓名");
        if (!card.matches("\\d{17}[\\dXx]")) throw new Fail(2, "身份证号码格式错误");
        Calendar now = Calendar.getInstance();
        int birth = Integer.parseInt(card.substring(6, 14));
        int age = now.get(Calendar.YEAR) - birth / 10000;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth % 10000) age--;
        if (age <= 0 || age > 120) throw new Fail(2, "身份证号码格式错误");
        u.realNameStatus = 0;
        u.age = age;
        return u.realNameStatus;
    }

    private Object smallLogin(Map<String, String> p) {
        User u = user(p);
        Small s = small(u, str(p, "app_uid"));
        if (s == null) throw new Fail(2, "小号不存在");
        if (serviceClosed) throw new Fail(30, "服务器维护中，暂未开放");
        boolean named = u.realNameStatus == 0 || u.realNameStatus == 1;
        int tryLeft = Math.max(0, 3600 - u.played);
        if (!named && forceRealName) throw new Fail(44, "根据国家规定，请先完成实名认证");
        if (!named && visitorMode && tryLeft <= 0) throw new Fail(55, "试玩时间已结束，请先完成实名认证");
        if (!named && visitorMode && !"0".equals(str(p, "type"))) throw new Fail(44, "根据国家规定，请先完成实名认证");
        if (underAgeMode && named && u.age < 18 && s.playedToday >= 3600 * 3 / 2) {
            throw new Fail(66, "您今日的游戏时长已用完，请明日再来");
        }
        List<Object> notices = new ArrayList<>();
        notices.add(m("id", "1", "title", "欢迎来到BelnoTra", "qq", "", "content", "<p>新服火爆开启，祝您游戏愉快！</p>", "add_time", today("yyyy-MM-dd")));
        return m("uid", u.uid, "username", u.username, "app_uid", s.appUid, "mobile", u.mobile, "token", u.token,
                "platform_money", u.coins, "question_contract_enabled", "0", "unread_msg", 0,
                "everyday_duration", s.playedToday, "si", "", "ct", "",
                "notice_info1", null, "notice_info2", new ArrayList<>(), "notice_info3", notices,
                "game_duration", named ? 0 : tryLeft);
    }

    // ------------------------------------------------------------------ content lists

    private Object init(Map<String, String> p) {
        return m("privacy_agreement", base + "privacy", "update", "0", "udpate_url", "", "appid", str(p, "appid"),
                "channel", str(p, "channel"), "isdisplay_buoy", "2", "is_accelerate", 2, "isdisplay_ad", 1,
                "pay_mode", h5PayMode ? 1 : 0, "ad_pic", "", "ad_url", "", "username", "", "qq", "800000000",
                "bind_mobile_enabled", 1, "name_auth_enabled", forceRealName ? 1 : 0, "platform_money_enabled", 1,
                "register_enabled", 1, "jump_type", 0, "discount", "10", "rebate", 0, "visitor_mode", visitorMode ? 1 : 0,
                "under_age_model", underAgeMode ? 1 : 0, "verify_time", 0,
                "is_workday", today("u").compareTo("6") < 0 ? 1 : 0, "closing_time", serviceClosed ? 1 : 0,
                "is_fast_forward", fastForward ? 1 : 0, "fast_forward_type", 0, "under_age_game_duration", 1.5f, "fast_forward_base", 1.0f,
                "try_play_duration", 1.0f, "box_url", base + "download",
                "duration_limit_note", "未成年人每日22:00至次日8:00不能进行游戏",
                "recharge_limit_note", "未满16周岁单次充值不超过50元，每月累计不超过200元",
                "duration_limit_pram", m("weekdays_duration", "1.5", "holiday_duration", "3", "game_start", "08:00", "game_end", "22:00"),
                "recharge_limit_pram", m("single_recharge1", "0", "month_recharge1", "0", "single_recharge2", "50",
                        "month_recharge2", "200", "single_recharge3", "100", "month_recharge3", "400"),
                "activity_info", null);
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    private static int isRead(User u, int type, int id) {
        return u != null && u.read.contains(type + ":" + id) ? 1 : 0;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private Object activity(int id, User u) {
        int level = id == 1 ? 0 : id == 2 ? 9 : 1;
        long start = System.currentTimeMillis() / 1000 - id * 86400L;
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(start * 1000));
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date((start + 30 * 86400L) * 1000));
        return m("id", String.valueOf(id), "title", ACTIVITY_NAMES[id - 1], "add_time", level == 0 ? day : String.valueOf(start),
                "start_time", day, "level", level, "is_read", isRead(u, level == 0 ? 1 : 2, id),
                "content", "<p>" + ACTIVITY_NAMES[id - 1] + "：活动期间参与即可获得丰厚奖励。</p>", "end_time", end);
    }

    /** The activity list carries no uid: its read marks are the asking device's. */
    private User device(Map<String, String> p) {
        return devices.computeIfAbsent(str(p, "machine_code"), code -> new User("", ""));
    }

    private Object activityList(Map<String, String> p) {
        User u = device(p);
        List<Object> all = new ArrayList<>();
        for (int id = ACTIVITY_NAMES.length; id >= 1; id--) all.add(activity(id, u));
        int page = num(p, "page", 1);
        return m("list", page(all, page), "top", page <= 1 ? page(all, 1) : new ArrayList<>(), "count", all.size(),
                "is_new_id", String.valueOf(ACTIVITY_NAMES.length));
    }

    private Object gift(int id, User u) {
        return m("id", String.valueOf(id), "pack_name", GIFT_NAMES[id - 1], "pack_counts", 100,
                "pack_used_counts", giftUsed.getOrDefault(String.valueOf(id), 0), "pack_logo", "",
                "pack_abstract", "钻石x" + (id * 50) + "，金币x" + (id * 1000), "pack_method", "进入游戏-设置-兑换码中输入",
                "pack_rule", "每个账号限领一次", "pack_notice", "有效期30天",
                "card", u == null ? null : u.gifts.get(String.valueOf(id)));
    }

    private Object giftList(Map<String, String> p) {
        User u = optUser(p);
        int type = num(p, "type", 0);
        List<Object> all = new ArrayList<>();
        for (int id = GIFT_NAMES.length; id >= 1; id--) if (type == 0 || type == (id == 3 ? 2 : 1)) all.add(gift(id, u));
        List<Object> tabs = Arrays.asList(m("type", 0, "is_read", 1, "name", "全部"),
                m("type", 1, "is_read", 1, "name", "普通礼包"), m("type", 2, "is_read", isRead(u, 3, 3), "name", "VIP礼包"));
        return m("list", page(all, num(p, "page", 1)), "classify", tabs, "count", all.size());
    }

    private Object kaiFu(Map<String, String> p) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -2);
        List<Object> all = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            Date d = c.getTime();
            all.add(m("server_id", String.valueOf(i), "server_name", "S" + i + " 新服", "start_time", d.getTime() / 1000,
                    "ymd", new SimpleDateFormat("MM-dd", Locale.ROOT).format(d), "hi", new SimpleDateFormat("HH:mm", Locale.ROOT).format(d)));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return m("list", page(all, num(p, "page", 1)), "count", all.size());
    }

    private Object payList(Map<String, String> p) {
        User u = user(p);
        List<Object> all = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (Order o : orders.values()) {
            if (o.uid.equals(u.uid)) all.add(0, m("orderid", o.id, "create_time", f.format(new Date(o.created)),
                    "money", o.amount, "productNAME", o.product, "status", o.paid ? "1" : "0"));
        }
        return m("app_name", "BelnoTra", "count", String.valueOf(all.size()), "list", page(all, num(p, "page", 1)));
    }

    private List<Object> questions() {
        List<Object> list = new ArrayList<>();
        String[][] qs = {{"账号问题", "忘记密码怎么办？", "在登录页点击忘记密码，通过绑定的手机找回。"},
                {"充值问题", "充值未到账怎么办？", "请稍候刷新，若长时间未到账请联系客服并提供订单号。"}};
        for (int i = 0; i < qs.length; i++) {
            list.add(m("id", String.valueOf(i + 1), "name", qs[i][0], "descript", qs[i][0] + "常见问题", "img", "",
                    "list", Arrays.asList(m("id", String.valueOf(i * 10 + 1), "name", qs[i][1], "is_hot", "1",
                            "created_at", today("yyyy-MM-dd"), "content", qs[i][2]))));
        }
        return list;
    }

    // ------------------------------------------------------------------ pay

    private static List<Object> cards() {
        List<Object> list = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            list.add(m("id", String.valueOf(type), "goods_name", type == 1 ? "周卡" : "月卡", "expire_time", type == 1 ? "7天" : "30天",
                    "description", "每日领取平台币", "content", "", "price", type == 1 ? "6" : "30", "create_time", 0L, "update_time", 0L,
                    "is_show", 1, "operator_user_id", "", "is_del", "0", "cards_type", type, "first_send_currency", type * 6,
                    "day_send_currency", type, "amounts", type == 1 ? "6" : "30"));
        }
        return list;
    }

    /** The account's vouchers; is_use 1 marks those usable for an order of the given amount. */
    private static List<Object> vouchers(User u, float amount) {
        List<Object> list = new ArrayList<>();
        long end = System.currentTimeMillis() / 1000 + 30 * 86400L;
        int[][] v = {{1, 5, 6}, {2, 10, 100}};
        for (int[] x : v) {
            list.add(m("id", String.valueOf(x[0]), "receive_time", 0L, "use_time", 0L, "end_time", end, "money", x[1],
                    "order_money", (float) x[2], "type", x[0], "remark", "仅限本游戏使用", "validity", "30天",
                    "create_time", today("yyyy-MM-dd"), "order_text", "满" + x[2] + "元可用", "type_text", x[0] == 1 ? "首充券" : "代金券",
                    "remark_text", "仅限本游戏使用", "is_use", amount >= x[2] ? 1 : 2, "is_receive", 1, "game_name", "BelnoTra",
                    "game_id", "1", "isClick", false));
        }
        return list;
    }

    private void checkPayAllowed(User u, float amount) {
        if (forceRealName && u.realNameStatus != 0) throw new Fail(44, "根据国家规定，充值前请先完成实名认证");
        if (underAgeMode && u.realNameStatus == 0 && u.age < 18 && amount > 50) {
            throw new Fail(77, "未满18周岁用户单次充值不能超过50元");
        }
    }

    private Order newOrder(User u, String amount, String product, int coins) {
        String id = "BT" + today("yyyyMMddHHmmss") + String.format(Locale.ROOT, "%04d", nextOrder++);
        Order o = new Order(id, u.uid, amount, product, coins);
        orders.put(id, o);
        lastOrderId = id;
        return o;
    }

    private Object pay(Map<String, String> p) {
        User u = user(p);
        float amount;
        try {
            amount = Float.parseFloat(str(p, "amount"));
        } catch (NumberFormatException e) {
            throw new Fail(2, "支付金额错误");
        }
        checkPayAllowed(u, amount);
        String payType = str(p, "payType");
        Order o = newOrder(u, str(p, "amount"), str(p, "productNAME"), 0);
        if (payType.equals("10")) {
            if (u.coins < amount) throw new Fail(2, "平台币余额不足");
            u.coins -= (int) Math.ceil(amount);
            o.paid = true;
            return m("url", base + "payResult?order=" + o.id, "orderID", o.id, "payType", payType);
        }
        return m("url", base + "cashier?order=" + o.id, "orderID", o.id, "payType", payType);
    }

    // ------------------------------------------------------------------ HTML pages

    private String page(String name, Map<String, String> p) {
        Order o = orders.get(str(p, "order"));
        switch (name) {
            case "paycenter": {
                User u = users.get(str(p, "uid"));
                if (u == null) return html("支付中心", "<p>请先登录</p>");
                String amount = "0", product = "";
                try {
                    JsonObject params = JsonParser.parseString(str(p, "payParams")).getAsJsonObject();
                    amount = params.has("origPrice") ? params.get("origPrice").getAsString() : "0";
                    product = params.has("productNAME") ? params.get("productNAME").getAsString() : "";
                } catch (RuntimeException ignored) {
                    // payParams missing or not JSON: an order of 0
                }
                o = newOrder(u, amount, product, 0);
                return html("支付中心", "<p>" + esc(product) + " ￥" + esc(amount) + "</p>"
                        + "<p><a href='" + base + "cashier?order=" + o.id + "'>确认支付</a></p>");
            }
            case "cashier":
                if (o == null) return html("收银台", "<p>订单不存在</p>");
                if (o.paid) return resultPage(o);
                return html("收银台", "<p>订单 " + o.id + " ￥" + esc(o.amount) + " 待支付</p>"
                        + "<p><a href='weixin://wap/pay?order=" + o.id + "'>微信支付</a></p>"
                        + "<p><a href='alipays://platformapi/startapp?order=" + o.id + "'>支付宝支付</a></p>");
            case "payResult":
                if (o == null) return html("支付结果", "<p>订单不存在</p>");
                return o.paid ? resultPage(o) : html("支付结果", "<p>订单 " + o.id + " 待支付</p>");
            case "download": return html("下载", "<p>BelnoTra 助手下载页</p>");
            case "privacy": return html("隐私政策", "<p>我们仅收集提供服务所必需的信息。</p>");
            default: return null;
        }
    }

    private static String resultPage(Order o) {
        return html("支付结果", "<p>订单 " + o.id + " 支付成功</p><script>try{if(window.Android){"
                + "if(Android.onPaySucceed)Android.onPaySucceed();else if(Android.closePlatformPay)Android.closePlatformPay(true,'"
                + o.id + "');}}catch(e){}</script>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
