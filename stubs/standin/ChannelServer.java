// A plain stand-in for the channel's sign-in, real-name and billing server (Constant.HOST), which can't be had.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Listens on this machine's loopback, port 8090 (the manifest's QGHost names it). Requests are forms, as
 * QGParameter builds them; each answer is {"result":true,"data":...} or
 * {"result":false,"error":{"id":int,"message":"..."}}, computed from the request, with the server's
 * "timestamp" (unix seconds). A path is served by
 * adding a Route to ROUTES.
 */
public class ChannelServer {
    public static final int PORT = 8090;

    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    /** The products the channel's back office knows: product code → theme colour. */
    private static final Map<String, String> PRODUCTS = new HashMap<String, String>();
    /** 计费不可得：一律未支付；只有测试可以把它设为 true */
    private static boolean paid;
    private static HttpServer server;

    static {
        PRODUCTS.put("60040001", "1CC7F5");
        ROUTES.put("/v1/system/init", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                return init(p);
            }
        });
        // 产品在某节点（如 login）是否开放：已知产品都开放
        ROUTES.put("/v1/system/getProductStatus", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                if (!PRODUCTS.containsKey(p.get("productCode"))) {
                    throw new Failure(40001, "产品不存在");
                }
                return Collections.singletonMap("node", p.get("node"));
            }
        });
        // 订单查询：计费不可得，订单一律未支付；已支付时答 billNo（即订单号）与到账金额的充值奖励通知（点击领取礼包）
        ROUTES.put("/v1/auth/queryOrder", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                if (!paid) {
                    throw new Failure(50013, "订单未支付");
                }
                Map<String, Object> bill = new LinkedHashMap<String, Object>();
                bill.put("billNo", p.get("orderNo"));
                bill.put("title", "充值奖励");
                bill.put("description", "已到账 " + new java.math.BigDecimal(p.get("amount")).movePointLeft(2) + " 元，点击领取充值礼包");
                bill.put("giftType", 0);
                return bill;
            }
        });
        // 钱包与 SDK 币余额（元）：计费不可得，没有充值过，余额为 0
        ROUTES.put("/v1/auth/getWalletInfo", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                if (p.get("uid") == null || p.get("uid").isEmpty()) {
                    throw new Failure(40003, "请先登录");
                }
                Map<String, Object> wallet = new LinkedHashMap<String, Object>();
                wallet.put("amount", "0.00");
                wallet.put("balance", "0.00");
                return wallet;
            }
        });
        // 钱包 / SDK 币下单（带支付密码）：计费不可得，余额为 0，密码对也下不了单（订单参数见日志）；
        // 已支付时答订单号 orderNo（支付方式-游戏订单号）
        ROUTES.put("/v1/auth/createOrder", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account account = null;
                for (Account a : ACCOUNTS.values()) {
                    if (a.uid.equals(p.get("uid")) || a.subUid.equals(p.get("uid"))) {
                        account = a;
                    }
                }
                if (account == null) {
                    throw new Failure(40005, "请先登录");
                }
                if (account.payPassword == null || !account.payPassword.equals(p.get("password"))) {
                    throw new Failure(50011, account.payPassword == null ? "尚未设置支付密码，请先设置" : "支付密码错误");
                }
                payLimit(account);
                if (!paid) {
                    throw new Failure(50005, "余额不足");
                }
                return Collections.singletonMap("orderNo", p.get("payType") + "-" + p.get("productOrderNo"));
            }
        });
    }

    /** 支付方式 (init 的 paytypes)：173 SDK 币，244 / 248 钱包余额；不打折 */
    private static final List<Map<String, Object>> PAY_TYPES = new ArrayList<Map<String, Object>>();

    static {
        for (int id : new int[]{173, 244, 248}) {
            Map<String, Object> type = new LinkedHashMap<String, Object>();
            type.put("paytypeid", id);
            type.put("rebate", Collections.singletonMap("rate", "1"));
            PAY_TYPES.add(type);
        }
    }

    // 帐号：注册、登录、游客试玩、token 登录与换小号 token、产品配置、支付密码
    static {
        ROUTES.put("/v1/user/registerByName", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                return register(p.get("username"), p.get("password"), false);
            }
        });
        ROUTES.put("/v1/user/registerVisitor", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                synchronized (ACCOUNTS) {
                    return register("yk" + nextUid, String.valueOf(100000 + RANDOM.nextInt(900000)), true);
                }
            }
        });
        ROUTES.put("/v1/user/loginByName", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account account = ACCOUNTS.get(p.get("username"));
                if (account == null) {
                    throw new Failure(40003, "帐号不存在");
                }
                if (!account.password.equals(p.get("password"))) {
                    throw new Failure(40004, "密码错误，请重新输入");
                }
                return user(account, false);
            }
        });
        // 主帐号 token 答主帐号，小号 token 答小号（uid、token 为小号的）
        ROUTES.put("/v1/user/autoLogin", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account account = byToken(p.get("authToken"));
                return user(account, p.get("authToken").equals(account.subToken));
            }
        });
        ROUTES.put("/v1/auth/getProductConfig", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                byToken(p.get("authToken"));
                return Collections.singletonMap("isShowSubAccount", subAccounts(p));
            }
        });
        // 设置支付密码：登录密码验证身份
        ROUTES.put("/v1/auth/setPytPass", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account account = null;
                for (Account a : ACCOUNTS.values()) {
                    if (a.uid.equals(p.get("uid")) || a.subUid.equals(p.get("uid"))) {
                        account = a;
                    }
                }
                if (account == null) {
                    throw new Failure(40005, "请先登录");
                }
                if (!account.password.equals(p.get("loginPassword"))) {
                    throw new Failure(40004, "登录密码错误");
                }
                if (p.get("password") == null || !p.get("password").matches("\\d{6}")) {
                    throw new Failure(40006, "支付密码须为6位数字");
                }
                account.payPassword = p.get("password");
                return "";
            }
        });
    }

    // 登录后：提醒（以手机号为帐号名的帐号不提醒绑定手机）、帐号资料、角色上报；
    // 角色第一次上报（该帐号在该区服的新角色）时答试玩奖励通知，之后答 []
    private static final Map<String, Map<String, String>> ROLES = new HashMap<String, Map<String, String>>();

    static {
        ROUTES.put("/v1/system/getRemind", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account a = byUid(p.get("uid"));
                Map<String, Object> remind = new LinkedHashMap<String, Object>();
                remind.put("bindPhone", remind(a.username.matches("1[3-9]\\d{9}") ? 0 : 1, "绑定手机", "绑定手机，找回密码更方便"));
                remind.put("guest", remind(a.guest ? 1 : 0, "游客帐号", "游客帐号清除数据后无法找回，请尽快绑定"));
                remind.put("realName", remind(a.checkrealname > 0 ? 1 : 0, "实名认证", "根据国家规定，请完成实名认证"));
                return remind;
            }
        });
        ROUTES.put("/v1/auth/getUserInfo", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account a = byUid(p.get("uid"));
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("uid", p.get("uid"));
                info.put("username", a.username);
                info.put("isGuest", a.guest ? 1 : 0);
                return info;
            }
        });
        ROUTES.put("/v1/auth/setGameRoleInfo", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                byUid(p.get("uid"));
                String key = p.get("uid") + "/" + p.get("serverId") + "/" + p.get("gameRoleId");
                synchronized (ROLES) {
                    if (ROLES.put(key, p) != null) {
                        return Collections.emptyList();
                    }
                }
                Map<String, Object> show = new LinkedHashMap<String, Object>();
                show.put("title", "新角色试玩奖励");
                show.put("description", "「" + p.get("gameRoleName") + "」创建成功，试玩奖励已发放到礼包中心");
                show.put("type", 0);
                show.put("url", "cpl");
                show.put("ok", "立即领取");
                show.put("duration", 8);
                Map<String, Object> notice = new LinkedHashMap<String, Object>();
                notice.put("title", show.get("title"));
                notice.put("message", show.get("description"));
                notice.put("showNotification", show);
                return Collections.singletonMap("trialRewardNotice", notice);
            }
        });
    }

    private static Map<String, Object> remind(int status, String title, String content) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", status);
        r.put("title", title);
        r.put("content", content);
        return r;
    }

    /** 一个渠道帐号及其唯一的小号（游戏帐号）；checkrealname -1 = 本产品不要求实名。 */
    private static class Account {
        String uid, username, password, authtoken, siId, subUid, subToken, gameToken, payPassword;
        boolean guest, isNew = true, subIsNew = true;
        int checkrealname = -1;
        /** 实名信息（checkRealName 时记下）；faceDevice 为人脸核验通过时的设备 (deviceId)，由人脸的路径记下。 */
        String trueName, idCard, certDevice, faceDevice;
        int age;
        /** 绑定的手机号，没有时为 null。 */
        String mobile;
    }

    /**
     * Accounts and tokens, like the roles, codes and face flows kept in the maps below, live only
     * in these in-memory maps, unlike a real account server: each start of the process begins with
     * no accounts, and nothing registered outlives the process.
     */
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
    private static final Map<String, Account> TOKENS = new HashMap<String, Account>();
    private static final java.util.Random RANDOM = new java.security.SecureRandom();
    private static int nextUid = 10000001;

    private static String token() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    private static Object register(String username, String password, boolean guest) throws Failure {
        if (username == null || !username.matches("[A-Za-z0-9_]{6,20}")) {
            throw new Failure(40002, "帐号须为6-20位字母、数字或下划线");
        }
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw new Failure(40002, "密码须为6-20位");
        }
        synchronized (ACCOUNTS) {
            if (ACCOUNTS.containsKey(username)) {
                throw new Failure(40002, "该帐号已被注册");
            }
            Account a = new Account();
            a.uid = String.valueOf(nextUid);
            a.subUid = String.valueOf(nextUid + 50000000);
            nextUid++;
            a.username = username;
            a.password = password;
            a.guest = guest;
            a.authtoken = token();
            a.subToken = token();
            a.gameToken = token();
            a.siId = token();
            ACCOUNTS.put(username, a);
            TOKENS.put(a.authtoken, a);
            TOKENS.put(a.subToken, a);
            return user(a, false);
        }
    }

    private static Account byToken(String token) throws Failure {
        Account account = token == null ? null : TOKENS.get(token);
        if (account == null) {
            throw new Failure(40005, "登录已失效，请重新登录");
        }
        return account;
    }

    /** 登录答复 (QGUserInfo)：sub 为小号登录；isNewUser 只在帐号、小号第一次答复时为 1。 */
    private static Map<String, Object> user(Account a, boolean sub) {
        Map<String, Object> bind = new LinkedHashMap<String, Object>();
        bind.put("uid", a.subUid);
        bind.put("nickName", a.username);
        bind.put("authToken", a.subToken);
        bind.put("autoLogin", 1);
        bind.put("sale", "ACTIVE");
        Map<String, Object> userdata = new LinkedHashMap<String, Object>();
        userdata.put("uid", sub ? a.subUid : a.uid);
        userdata.put("username", a.username);
        userdata.put("token", a.gameToken);
        if (a.guest) {
            userdata.put("upwd", a.password);
        }
        userdata.put("siId", a.siId);
        userdata.put("isNewUser", (sub ? a.subIsNew : a.isNew) ? 1 : 0);
        userdata.put("isGuest", a.guest ? 1 : 0);
        userdata.put("mobile", a.mobile == null ? "" : a.mobile);
        userdata.put("bindUsers", Collections.singletonList(bind));
        if (sub) {
            a.subIsNew = false;
        } else {
            a.isNew = false;
        }
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("authtoken", sub ? a.subToken : a.authtoken);
        user.put("checkrealname", a.checkrealname);
        certification(a, user);
        user.put("userdata", userdata);
        return user;
    }

    // 切换帐号与注销：不展示小号的产品（SDK 登录过一次后改用无感的游客登录）；注销结束帐号的这次会话 (siId)，
    // 帐号与小号的 token 仍然有效
    private static final java.util.Set<String> NO_SUB_ACCOUNT = new java.util.HashSet<String>();

    static {
        PRODUCTS.put("60040006", "FC4A4A");
        NO_SUB_ACCOUNT.add("60040006");
        ROUTES.put("/v1/auth/logout", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                synchronized (ACCOUNTS) {
                    for (Account a : ACCOUNTS.values()) {
                        if (a.siId.equals(p.get("sessionId")) && (a.uid.equals(p.get("uid")) || a.subUid.equals(p.get("uid")))) {
                            a.siId = token();
                            return "";
                        }
                    }
                }
                throw new Failure(40005, "登录已失效，请重新登录");
            }
        });
    }

    /** 产品是否展示小号：1 展示，0 不展示。 */
    private static int subAccounts(Map<String, String> p) {
        return NO_SUB_ACCOUNT.contains(p.get("productCode")) ? 0 : 1;
    }

    private interface Route {
        Object answer(Map<String, String> p) throws Failure;
    }

    private static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int id;

        Failure(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    // 版本更新与游戏盒子：有新包的产品 → 最新包 {versionNo, versionname, ismust, updateType, versionDesc}；
    // 不在表里的产品，最新包就是这一版。安装包从本机的 /download/ 下载
    private static final String DOWNLOAD = "http://sdkapi.nut.example:" + PORT + "/download/";
    private static final Map<String, String[]> UPDATES = new HashMap<String, String[]>();

    static {
        PRODUCTS.put("60040002", "07C160");
        UPDATES.put("60040002", new String[]{"60041", "8.0.2", "0", "1", "1. 新增活动玩法\n2. 修复已知问题"});
        PRODUCTS.put("60040003", "FF7F00");
        UPDATES.put("60040003", new String[]{"60042", "8.0.3", "1", "2", ""});
    }

    /** 安装包：更新包 jzcy-<版本名>.apk 或游戏盒子 nutgame.apk，各是一个小 zip，里面写明是哪个包；别的名字 404。 */
    private static void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        String text = "nutgame.apk".equals(name) ? "com.nutgame.app" : null;
        for (String[] u : UPDATES.values()) {
            if (name.equals("jzcy-" + u[1] + ".apk")) {
                text = "cc.solrelor.qinsmoon.jzcy " + u[1] + " (" + u[0] + ")";
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (text != null) {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("assets/package.txt"));
            for (int i = 0; i < 2000; i++) {
                zip.write((text + "\n").getBytes("UTF-8"));
            }
            zip.close();
        }
        LOG.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> "
                + (text == null ? 404 : 200) + " " + bytes.size() + " bytes");
        exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    // 实名认证与防沉迷：要求实名的产品 → 要求的认证等级（1 = 姓名与身份证号，2 = 另加人脸核验）。
    // 登录答复按请求里的 productCode、deviceId 与帐号的实名信息给出 checkrealname (-1 不要求，0 已实名，1 未实名)、
    // checkRealNameLevel、isScanFace (1 待人脸核验，2 换了设备)、uAge、ckPlayTime (未实名或未成年时计时)
    private static final Map<String, Integer> REAL_NAME = new HashMap<String, Integer>();
    /** The request being answered on this thread (each exchange is served on one thread). */
    private static final ThreadLocal<Map<String, String>> REQUEST = new ThreadLocal<Map<String, String>>();
    /** 手机号 → {验证码, 发送时间 ms}。 */
    private static final Map<String, String[]> CODES = new HashMap<String, String[]>();

    static {
        PRODUCTS.put("60040004", "1CC7F5");
        REAL_NAME.put("60040004", 1);
        PRODUCTS.put("60040005", "1CC7F5");
        REAL_NAME.put("60040005", 2);
        // 实名认证：姓名为 2-15 个汉字，身份证号为 18 位、出生日期有效、校验码正确；年龄由出生日期算出
        ROUTES.put("/v1/auth/checkRealName", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account account = byUid(p.get("uid"));
                String name = p.get("realName") == null ? "" : p.get("realName").trim();
                if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                    throw new Failure(40010, "请输入真实姓名");
                }
                int age = age(p.get("peopleId"));
                if (age < 0) {
                    throw new Failure(40011, "身份证号码有误，请重新输入");
                }
                account.trueName = name;
                account.idCard = p.get("peopleId").toUpperCase();
                account.age = age;
                account.certDevice = p.get("deviceId");
                return Collections.singletonMap("age", age);
            }
        });
        // 短信验证码：11 位手机号；已是某帐号的手机号（以手机号为帐号名）答"该手机已被绑定"；同一号码 60 秒内只发一次
        ROUTES.put("/v1/user/sendCode", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                String phone = p.get("phone") == null ? "" : p.get("phone");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    throw new Failure(40020, "请输入正确的手机号");
                }
                if (ACCOUNTS.containsKey(phone)) {
                    throw new Failure(40021, "该手机已被绑定");
                }
                synchronized (CODES) {
                    String[] last = CODES.get(phone);
                    if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60000) {
                        throw new Failure(40022, "验证码已发送，请60秒后再试");
                    }
                    CODES.put(phone, new String[]{String.valueOf(100000 + RANDOM.nextInt(900000)), String.valueOf(System.currentTimeMillis())});
                    // 短信：记进日志，代替手机收到的那条
                    LOG.add("SMS " + phone + " " + CODES.get(phone)[0]);
                }
                return "";
            }
        });
    }

    private static Account byUid(String uid) throws Failure {
        for (Account a : ACCOUNTS.values()) {
            if (a.uid.equals(uid) || a.subUid.equals(uid)) {
                return a;
            }
        }
        throw new Failure(40005, "请先登录");
    }

    /** 18 位身份证号的周岁年龄；号码、出生日期或校验码不对时为 -1。 */
    static int age(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return -1;
        }
        try {
            java.time.LocalDate birth = java.time.LocalDate.parse(id.substring(6, 14),
                    java.time.format.DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(java.time.format.ResolverStyle.STRICT));
            java.time.LocalDate today = java.time.LocalDate.now();
            return birth.isAfter(today) ? -1 : java.time.Period.between(birth, today).getYears();
        } catch (java.time.format.DateTimeParseException e) {
            return -1;
        }
    }

    /** 按请求的产品与设备给登录答复加上实名字段；游客在有未成年人实名过的设备上登录时答 40040。 */
    private static void certification(Account a, Map<String, Object> user) {
        Map<String, String> p = REQUEST.get();
        Integer level = p == null ? null : REAL_NAME.get(p.get("productCode"));
        if (level == null) {
            return;
        }
        boolean certified = a.idCard != null;
        user.put("checkrealname", certified ? 0 : 1);
        user.put("checkRealNameLevel", level);
        int scan = 0;
        if (level >= 2 && certified) {
            scan = a.faceDevice == null ? 1 : a.faceDevice.equals(p.get("deviceId")) ? 0 : 2;
        }
        user.put("isScanFace", scan);
        user.put("lastDeviceId", a.faceDevice);
        user.put("uAge", certified ? a.age : 0);
        user.put("ckPlayTime", !certified || a.age < 18 ? 1 : 0);
        if (a.guest && !certified) {
            for (Account other : ACCOUNTS.values()) {
                if (other.idCard != null && other.age < 18 && p.get("deviceId").equals(other.certDevice)) {
                    user.put("id", 40040);
                    user.put("uAge", other.age);
                    user.put("message", "本设备已有未成年人完成实名认证，游客帐号同样受防沉迷限制，请先完成实名认证。");
                }
            }
        }
    }

    /** 支付防沉迷：要求实名的产品里，未实名帐号不能支付 (50012)，未成年人充值受限 (50007)。 */
    private static void payLimit(Account a) throws Failure {
        Map<String, String> p = REQUEST.get();
        if (p == null || !REAL_NAME.containsKey(p.get("productCode"))) {
            return;
        }
        if (a.idCard == null) {
            throw new Failure(50012, "未实名帐号不能支付");
        }
        if (a.age < 18) {
            throw new Failure(50007, "根据国家防沉迷规定，未成年人充值受限");
        }
    }

    // 人脸核验（微信 / 支付宝的替身）：每个帐号每天 FACE_TIMES 次，拿一次扫脸链接算一次；扫脸页在本机 /scanFace/page，
    // 页面把核验结果报到 /scanFace/report；checkScanFaceResult 答页面报的结果 result（未报时没有 result = 还在核验）
    // 与今日剩余次数 num；通过时记下设备 (faceDevice)，这台设备再登录就不用再扫脸
    private static final int FACE_TIMES = 5;
    private static final String SCAN_FACE_PAGE = "http://sdkapi.nut.example:" + PORT + "/scanFace/page";
    /** 今日已拿链接次数：帐号 uid + 日期 → 次数。 */
    private static final Map<String, Integer> FACE_USED = new HashMap<String, Integer>();
    /** 扫脸流水：flowId → 一次核验。 */
    private static final Map<String, Flow> FLOWS = new HashMap<String, Flow>();

    private static class Flow {
        Account account;
        String authType, deviceId;
        Boolean passed;
    }

    private static int faceRemain(Account a) {
        Integer used = FACE_USED.get(a.uid + "_" + java.time.LocalDate.now());
        return FACE_TIMES - (used == null ? 0 : used);
    }

    private static Flow flow(String flowId) throws Failure {
        Flow f = flowId == null ? null : FLOWS.get(flowId);
        if (f == null) {
            throw new Failure(40032, "人脸识别流水号不存在");
        }
        return f;
    }

    static {
        ROUTES.put("/v1/auth/getRemainScanFaceNum", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                return Collections.singletonMap("num", faceRemain(byUid(p.get("uid"))));
            }
        });
        ROUTES.put("/v1/auth/getScanFaceUrl", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account account = byUid(p.get("uid"));
                if (!"1".equals(p.get("authType")) && !"2".equals(p.get("authType"))) {
                    throw new Failure(40030, "请选择认证方式");
                }
                synchronized (FLOWS) {
                    if (faceRemain(account) <= 0) {
                        throw new Failure(40031, "今日人脸识别次数已达上限，请明天再试");
                    }
                    FACE_USED.put(account.uid + "_" + java.time.LocalDate.now(), FACE_TIMES - faceRemain(account) + 1);
                    Flow f = new Flow();
                    f.account = account;
                    f.authType = p.get("authType");
                    f.deviceId = p.get("deviceId");
                    String flowId = token();
                    FLOWS.put(flowId, f);
                    Map<String, Object> data = new LinkedHashMap<String, Object>();
                    data.put("flowId", flowId);
                    data.put("authUrl", SCAN_FACE_PAGE + "?flowId=" + flowId + "&authType=" + f.authType);
                    return data;
                }
            }
        });
        // 扫脸页报结果：passed 1 = 核验通过
        ROUTES.put("/scanFace/report", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Flow f = flow(p.get("flowId"));
                // No face is checked here. The flow's result is whatever the page's two buttons
                // report: "1" passes and any other value fails. A real face verification would
                // judge a captured face.
                f.passed = "1".equals(p.get("passed"));
                if (f.passed) {
                    f.account.faceDevice = f.deviceId;
                }
                return "";
            }
        });
        ROUTES.put("/v1/auth/checkScanFaceResult", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Flow f = flow(p.get("flowId"));
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                if (f.passed != null) {
                    data.put("result", f.passed);
                }
                data.put("num", faceRemain(f.account));
                return data;
            }
        });
    }

    /** 扫脸页：两个按钮把结果报到 /scanFace/report，再显示结果文字（扫脸页读这段文字后去查结果）；不认识的流水 404。 */
    private static void scanFacePage(HttpExchange exchange) throws IOException {
        String flowId = parse(exchange.getRequestURI().getRawQuery()).get("flowId");
        Flow f = flowId == null ? null : FLOWS.get(flowId);
        String html = f == null ? "" : "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body><h3>" + ("1".equals(f.authType) ? "支付宝" : "微信") + "人脸识别</h3><p>请正对屏幕，完成扫脸</p>"
                + "<button onclick=\"report(1)\">完成扫脸</button> <button onclick=\"report(0)\">无法识别</button>"
                + "<script>function report(ok){fetch('/scanFace/report?flowId=" + flowId + "&passed='+ok).then(function(){"
                + "document.body.innerText=ok?'实名认证成功\\n认证流程已结束':'扫脸认证失败';});}</script></body></html>";
        byte[] bytes = html.getBytes("UTF-8");
        LOG.add(exchange.getRequestMethod() + " /scanFace/page?flowId=" + flowId + " -> " + (f == null ? 404 : 200));
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // 协议页（清单 meta-data QG_USER_URL / QG_PRIVACY_URL）：/agreement/<名字> → {标题, 条款}；别的名字 404
    private static final Map<String, String[]> AGREEMENTS = new HashMap<String, String[]>();

    static {
        AGREEMENTS.put("user", new String[]{"用户协议", "注册或登录即表示您已阅读并同意本协议。",
                "请妥善保管账号和密码，因保管不当造成的损失由您自行承担。", "请遵守法律法规，不得利用账号从事违法违规活动。",
                "根据国家规定，游戏账号须完成实名认证，未成年人的游戏时间和充值金额受到限制。"});
        AGREEMENTS.put("privacy", new String[]{"隐私政策", "我们非常重视您的个人信息保护。",
                "为提供登录、实名认证和支付服务，我们会收集您的账号、手机号、实名信息和设备标识。",
                "下载更新包时可能申请存储权限。", "未经您同意，您的个人信息不会提供给第三方，法律法规另有规定的除外。"});
    }

    private static void agreementPage(HttpExchange exchange) throws IOException {
        String[] doc = AGREEMENTS.get(exchange.getRequestURI().getPath().substring("/agreement/".length()));
        StringBuilder html = new StringBuilder();
        if (doc != null) {
            html.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                    .append(doc[0]).append("</title></head><body><h3>").append(doc[0]).append("</h3>");
            for (int i = 1; i < doc.length; i++) {
                html.append("<p>").append(doc[i]).append("</p>");
            }
            html.append("</body></html>");
        }
        byte[] bytes = html.toString().getBytes("UTF-8");
        LOG.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + (doc == null ? 404 : 200));
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(doc == null ? 404 : 200, doc == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // 公告：开通公告的产品 → 展示节点 (1 = 登录前公告页 /notice/theme/<主题色>，2 = 登录后在用户中心页 showPanel=notice 里)；
    // 不限版本、渠道、用户。别的产品 init 答复不带 notice
    private static final Map<String, Integer> NOTICES = new HashMap<String, Integer>();

    static {
        PRODUCTS.put("60040012", "1CC7F5");
        NOTICES.put("60040012", 1);
        PRODUCTS.put("60040013", "1CC7F5");
        NOTICES.put("60040013", 2);
    }

    private static Map<String, Object> notice(Map<String, String> p) {
        Integer node = NOTICES.get(p.get("productCode"));
        if (node == null) {
            return null;
        }
        Map<String, Object> notice = new LinkedHashMap<String, Object>();
        notice.put("showNode", node);
        notice.put("url", "http://sdkapi.nut.example:" + PORT + "/notice");
        notice.put("versionNo", "");
        notice.put("channelCode", "");
        notice.put("showUser", "");
        return notice;
    }

    /**
     * 公告页：/notice/theme/<主题色> 是登录前公告（加群、打开盒子、"不再提示"后关闭）；/userCenter/play/?…&showPanel=notice
     * 是登录后的公告面板，载入后把请求里的 channelCode 交给 setChannelCode，关闭按钮 closeUserCenter（关闭面板）。按钮都经 JObject 回到 SDK。
     */
    private static void noticePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        boolean before = path.startsWith("/notice/theme/");
        boolean after = path.equals("/userCenter/play/") && "notice".equals(q.get("showPanel"));
        String call = "<script>function call(a,p){return window.JObject.callAndroidFunction(JSON.stringify({action:a,params:p}));}";
        String html = before ? "<html><head><meta charset=\"utf-8\"></head><body style=\"border-top:6px solid #"
                + path.substring("/notice/theme/".length()) + "\"><h3>游戏公告</h3><p>新版本已上线，欢迎加入官方QQ群领取礼包。</p>"
                + "<button onclick=\"call('QQ_joinGroup',{key:'nutgame'})\">加入QQ群</button> "
                + "<button onclick=\"call('openUrl',{url:'nutgame://home'})\">打开游戏盒子</button><br>"
                + "<label><input type=\"checkbox\" id=\"ds\">今日不再提示</label> "
                + "<button onclick=\"call('closeNotice',{dontShow:document.getElementById('ds').checked})\">关闭</button>"
                + call + "</script></body></html>"
                : after ? "<html><head><meta charset=\"utf-8\"></head><body><h3>游戏公告</h3><p>欢迎回来！</p>"
                + "<button onclick=\"call('closeUserCenter',{})\">关闭</button>" + call
                + "call('setChannelCode',{channelCode:'" + q.get("channelCode") + "'});</script></body></html>" : "";
        byte[] bytes = html.getBytes("UTF-8");
        LOG.add(exchange.getRequestMethod() + " " + path + " -> " + (html.isEmpty() ? 404 : 200));
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(html.isEmpty() ? 404 : 200, html.isEmpty() ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // 用户中心：开通登录红包的产品登录后弹红包窗、滚动跑马灯；礼包是帐号每个新角色一份试玩礼包；改密码凭原密码
    // 或绑定手机的验证码；游客可设一次帐号名（之后是普通帐号）；绑定、解绑手机凭短信验证码（见 sendCode）
    private static final java.util.Set<String> RED_PACK = new java.util.HashSet<String>();

    static {
        PRODUCTS.put("60040015", "E53935");
        RED_PACK.add("60040015");
        ROUTES.put("/v1/user/getUserGift", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                return gifts(byUid(p.get("uid")));
            }
        });
        ROUTES.put("/v1/auth/modifyPassword", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account a = byUid(p.get("uid"));
                if (p.containsKey("code")) {
                    checkCode(a.mobile, p.get("code"));
                } else if (!a.password.equals(p.get("oldPassword"))) {
                    throw new Failure(40004, "原密码错误");
                }
                String password = p.get("newPassword");
                if (password == null || password.length() < 6 || password.length() > 20) {
                    throw new Failure(40002, "密码须为6-20位");
                }
                a.password = password;
                return "";
            }
        });
        ROUTES.put("/v1/auth/setUsername", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account a = byUid(p.get("uid"));
                String name = p.get("username");
                if (!a.guest) {
                    throw new Failure(40023, "帐号名已设置，不能修改");
                }
                if (name == null || !name.matches("[A-Za-z0-9_]{6,20}")) {
                    throw new Failure(40002, "帐号须为6-20位字母、数字或下划线");
                }
                synchronized (ACCOUNTS) {
                    if (ACCOUNTS.containsKey(name)) {
                        throw new Failure(40002, "该帐号已被注册");
                    }
                    ACCOUNTS.remove(a.username);
                    a.username = name;
                    a.guest = false;
                    ACCOUNTS.put(name, a);
                }
                return Collections.singletonMap("username", name);
            }
        });
        ROUTES.put("/v1/auth/bindPhone", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account a = byUid(p.get("uid"));
                String phone = p.get("phone") == null ? "" : p.get("phone");
                if (a.mobile != null) {
                    throw new Failure(40024, "已绑定手机");
                }
                for (Account other : ACCOUNTS.values()) {
                    if (phone.equals(other.mobile) || phone.equals(other.username)) {
                        throw new Failure(40021, "该手机已被绑定");
                    }
                }
                checkCode(phone, p.get("code"));
                a.mobile = phone;
                return Collections.singletonMap("mobile", phone);
            }
        });
        ROUTES.put("/v1/auth/unbindPhone", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                Account a = byUid(p.get("uid"));
                if (a.mobile == null) {
                    throw new Failure(40025, "未绑定手机");
                }
                checkCode(a.mobile, p.get("code"));
                a.mobile = null;
                return "";
            }
        });
    }

    /** 发到这个手机、10 分钟内的验证码才对，对了就用掉；否则答 40026。 */
    private static void checkCode(String phone, String code) throws Failure {
        synchronized (CODES) {
            String[] sent = phone == null ? null : CODES.get(phone);
            if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > 600000) {
                throw new Failure(40026, "验证码错误");
            }
            CODES.remove(phone);
        }
    }

    /** 帐号（及其小号）每个上报过的角色一份试玩礼包，礼包码由帐号、区服与角色算出。 */
    private static List<Map<String, Object>> gifts(Account a) {
        List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
        synchronized (ROLES) {
            for (Map.Entry<String, Map<String, String>> role : ROLES.entrySet()) {
                String uid = role.getKey().split("/")[0];
                if (uid.equals(a.uid) || uid.equals(a.subUid)) {
                    Map<String, Object> gift = new LinkedHashMap<String, Object>();
                    gift.put("giftName", "新角色试玩礼包");
                    gift.put("roleName", role.getValue().get("gameRoleName"));
                    gift.put("serverName", role.getValue().get("serverName"));
                    gift.put("code", Integer.toHexString(role.getKey().hashCode()).toUpperCase());
                    gifts.add(gift);
                }
            }
        }
        return gifts;
    }

    /**
     * 用户中心页 /userCenter/play/?authToken=..：帐号、手机与礼包（showPanel=cpl 时展开礼包面板，showPanel=notice 是
     * 登录后公告），按钮经 JObject 回到 SDK；页面定义 onNativeCallback（reloadUserCenterHome 时刷新）、clickToRedpk
     * （展开登录红包）、getReferer。/userCenter/play/service 是微信客服页（转到 weixin://），share.png 是分享缩略图。
     */
    private static void centrePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        if ("notice".equals(q.get("showPanel"))) {
            noticePage(exchange);
            return;
        }
        Account a = q.get("authToken") == null ? null : TOKENS.get(q.get("authToken"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String type = "text/html;charset=utf-8";
        if (path.equals("/userCenter/play/share.png")) {
            java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) {
                icon.setRGB(i % 64, i / 64, 0xFF8F00);
            }
            javax.imageio.ImageIO.write(icon, "png", bytes);
            type = "image/png";
        } else if (path.equals("/userCenter/play/service") && PRODUCTS.containsKey(q.get("productCode"))) {
            bytes.write(("<html><head><meta charset=\"utf-8\"></head><body><p>正在打开微信客服…</p><script>location.href="
                    + "'weixin://dl/business/?t=" + q.get("productCode") + "';</script></body></html>").getBytes("UTF-8"));
        } else if (path.equals("/userCenter/play/") && a != null && PRODUCTS.containsKey(q.get("productCode"))) {
            StringBuilder gifts = new StringBuilder();
            for (Map<String, Object> g : gifts(a)) {
                gifts.append("<p>").append(g.get("serverName")).append(" ").append(g.get("roleName")).append("：").append(g.get("giftName"))
                        .append(" <button onclick=\"call('copyText',{content:'").append(g.get("code")).append("'})\">复制礼包码</button></p>");
            }
            String[][] buttons = {{"修改密码", "showChangePassword", "{phone:'" + (a.mobile == null ? "" : a.mobile) + "'}"},
                    {a.guest ? "设置帐号名" : "", "setUsername", "{}"}, {a.mobile == null ? "绑定手机" : "解绑手机",
                    a.mobile == null ? "showBindPhone" : "showUnBindPhone", "{}"}, {"实名认证", "showTrueName", "{}"},
                    {"支付密码", "resetPaypassword", "{}"}, {"切换帐号", "showSwitchAccount", "{}"}, {"注销", "showSwitchAccount", "''"},
                    {"微信客服", "openWeChatService", "{}"}, {"在线客服", "showServiceIM", "{}"},
                    {"上传截图", "selectImage", "{type:'1',rate:'80',maxSelectNum:'3'}"},
                    {"加入QQ群", "tapJoinQQGroup", "{url:'mqqapi://card/show_pslcard?src_type=internal&version=1&uin=60040001&card_type=group&source=qrcode'}"},
                    {"分享到朋友圈", "shareToWX", "{icon:location.origin+'/userCenter/play/share.png',title:'一起来玩',desc:'邀请你一起来玩',url:location.origin+'/userCenter/play/'}"},
                    {"全屏", "resetScreenOrientation", "{screenOrientation:'" + q.get("screenType") + "',windowRate:'1.0'}"},
                    {"清除缓存", "clearCache", "{}"}, {"退出游戏", "exitApp", "{}"}, {"关闭", "closeUserCenter", "{}"}};
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "</head><body><h3>用户中心</h3><p>帐号：" + a.username + (a.mobile == null ? "" : "　手机：" + a.mobile) + "</p><p id=\"role\"></p>"
                    + "<div id=\"cpl\" style=\"display:none\"><h4>我的礼包</h4>" + gifts + "<button onclick=\"call('giftAsst',{})\">礼包助手</button></div>"
                    + "<div id=\"redpk\" style=\"display:none\"><h4>登录红包</h4><p>恭喜获得登录红包！</p></div>");
            for (String[] b : buttons) {
                html.append(b[0].isEmpty() ? "" : "<button onclick=\"call('" + b[1] + "'," + b[2] + ")\">" + b[0] + "</button> ");
            }
            html.append("<script>function call(a,p){return window.JObject.callAndroidFunction(JSON.stringify({action:a,params:p}));}"
                    + "function onNativeCallback(b){var m=JSON.parse(decodeURIComponent(escape(atob(b))));"
                    + "if(m.action=='reloadUserCenterHome')location.reload();"
                    + "if(m.action=='getCurrentRoleInfo'&&m.params.roleName)document.getElementById('role').innerText='角色：'+m.params.roleName+' '+m.params.serverName;}"
                    + "function clickToRedpk(){document.getElementById('redpk').style.display='block';}function getReferer(){return '';}"
                    + "var panel=document.getElementById('" + q.get("showPanel") + "');if(panel)panel.style.display='block';"
                    + "call('setActionBarColor',{color:'#" + PRODUCTS.get(q.get("productCode")) + "'});call('getCurrentRoleInfo',{});</script></body></html>");
            bytes.write(html.toString().getBytes("UTF-8"));
        }
        LOG.add(exchange.getRequestMethod() + " " + path + " -> " + (bytes.size() == 0 ? 404 : 200));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes.size() == 0 ? 404 : 200, bytes.size() == 0 ? -1 : bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    /** Starts the server once; if the port is taken, one is already running there. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.createContext("/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.createContext("/scanFace/page", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                scanFacePage(exchange);
            }
        });
        server.createContext("/notice/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                noticePage(exchange);
            }
        });
        server.createContext("/userCenter/play/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                centrePage(exchange);
            }
        });
        server.createContext("/agreement/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                agreementPage(exchange);
            }
        });
        server.start();
    }

    /** One line a request: method, path, parameters and the answer. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
    }

    // 加速工具：开通加速的产品 → 引擎 {engineName, engineCode, mode, 最大倍速 ratio}，init 答复带 speedConfig：
    // token 按产品与设备签发（授权由加速原生库校验），lib 是各 CPU 的原生库地址，packages 是可加速的包名
    private static final Map<String, String[]> SPEED = new HashMap<String, String[]>();

    static {
        PRODUCTS.put("60040014", "FF7F00");
        SPEED.put("60040014", new String[]{"unity3d", "1", "1", "3"});
    }

    private static Map<String, Object> speedConfig(Map<String, String> p) {
        String[] engine = SPEED.get(p.get("productCode"));
        if (engine == null) {
            return null;
        }
        List<Map<String, Object>> libs = new ArrayList<Map<String, Object>>();
        for (String cpu : new String[]{"arm64-v8a", "armeabi-v7a"}) {
            Map<String, Object> lib = new LinkedHashMap<String, Object>();
            lib.put("cpu", cpu);
            lib.put("link", "https://api.runes-service.example/lib/" + cpu + "/librunes.so");
            lib.put("version", 1);
            libs.add(lib);
        }
        Map<String, Object> gameLib = new LinkedHashMap<String, Object>();
        gameLib.put("version", 1);
        gameLib.put("list", libs);
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        config.put("token", java.util.Base64.getEncoder().encodeToString(
                ("runes|" + p.get("productCode") + "|" + p.get("deviceId")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        config.put("engineName", engine[0]);
        config.put("engineCode", engine[1]);
        config.put("mode", engine[2]);
        config.put("ratio", engine[3]);
        config.put("lib", GSON.toJson(gameLib));
        config.put("packages", "cc.solrelor.qinsmoon.jzcy");
        return config;
    }

    /** Init: the product's settings; an unknown product is refused. */
    private static Object init(Map<String, String> p) throws Failure {
        String theme = PRODUCTS.get(p.get("productCode"));
        if (theme == null) {
            throw new Failure(40001, "产品不存在");
        }
        Map<String, Object> appAuthInfo = new LinkedHashMap<String, Object>();
        appAuthInfo.put("productCode", p.get("productCode"));
        appAuthInfo.put("theme", theme);
        // 用户中心在 HOST/userCenter/play/；"1" = 不弹红包、不滚动跑马灯
        Map<String, Object> productconfig = new LinkedHashMap<String, Object>();
        productconfig.put("ucentUrl", "");
        productconfig.put("isShowFloat", "1");
        productconfig.put("isShowSubAccount", subAccounts(p));
        productconfig.put("rpDialogSwitch", RED_PACK.contains(p.get("productCode")) ? "0" : "1");
        productconfig.put("rpScrollSwitch", RED_PACK.contains(p.get("productCode")) ? "0" : "1");
        // 客服方式 "1" = SDK 内的客服页（扫脸页的"联系客服"）
        productconfig.put("useservicecenter", "1");
        productconfig.put("serviceinfo", "http://sdkapi.nut.example:" + PORT + "/userCenter/play/service?productCode=" + p.get("productCode"));
        productconfig.put("gameBoxDownloadUrl", DOWNLOAD + "nutgame.apk");
        // 最新包：UPDATES 里的新包，否则就是这一版 (versionCode 60040, SDK 版本 1)，不提示更新
        String[] newest = UPDATES.get(p.get("productCode"));
        if (newest == null) {
            newest = new String[]{"60040", "8.0.1", "0", "1", ""};
        }
        Map<String, Object> version = new LinkedHashMap<String, Object>();
        version.put("versionNo", newest[0]);
        version.put("versionname", newest[1]);
        version.put("nutVersionNo", "1");
        version.put("ismust", newest[2]);
        version.put("updateType", Integer.parseInt(newest[3]));
        version.put("versionDesc", newest[4]);
        version.put("versionPage", DOWNLOAD + "jzcy-" + newest[1] + ".apk");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("appAuthInfo", appAuthInfo);
        data.put("productconfig", productconfig);
        data.put("paytypes", PAY_TYPES);
        data.put("version", version);
        data.put("speedConfig", speedConfig(p));
        data.put("notice", notice(p));
        return data;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = "POST".equals(exchange.getRequestMethod())
                ? read(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
        Map<String, String> p = parse(form);
        REQUEST.set(p);
        Route route = ROUTES.get(path);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        int status = 200;
        if (route == null) {
            status = 404;
        } else {
            try {
                Object data = route.answer(p);
                answer.put("result", true);
                answer.put("data", data);
            } catch (Failure f) {
                Map<String, Object> error = new LinkedHashMap<String, Object>();
                error.put("id", f.id);
                error.put("message", f.getMessage());
                answer.put("result", false);
                answer.put("error", error);
            }
        }
        answer.put("timestamp", System.currentTimeMillis() / 1000);
        String text = status == 200 ? GSON.toJson(answer) : "";
        LOG.add(exchange.getRequestMethod() + " " + path + " " + p + " -> " + status + " " + text);
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return p;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        return text.toString("UTF-8");
    }
}
