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
        // 订单查询：计费不可得，订单一律未支付
        ROUTES.put("/v1/auth/queryOrder", new Route() {
            @Override
            public Object answer(Map<String, String> p) throws Failure {
                throw new Failure(50013, "订单未支付");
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
        // 钱包 / SDK 币下单（带支付密码）：计费不可得，余额为 0，密码对也下不了单（订单参数见日志）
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
                    throw new Failure(50011, "支付密码错误");
                }
                throw new Failure(50005, "余额不足");
            }
        });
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
                return Collections.singletonMap("isShowSubAccount", 1);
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

    /** 一个渠道帐号及其唯一的小号（游戏帐号）；checkrealname -1 = 本产品不要求实名。 */
    private static class Account {
        String uid, username, password, authtoken, siId, subUid, subToken, gameToken, payPassword;
        boolean guest, isNew = true, subIsNew = true;
        int checkrealname = -1;
    }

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
        userdata.put("bindUsers", Collections.singletonList(bind));
        if (sub) {
            a.subIsNew = false;
        } else {
            a.isNew = false;
        }
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("authtoken", sub ? a.subToken : a.authtoken);
        user.put("checkrealname", a.checkrealname);
        user.put("userdata", userdata);
        return user;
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
        server.start();
    }

    /** One line a request: method, path, parameters and the answer. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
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
        productconfig.put("isShowSubAccount", 1);
        productconfig.put("rpDialogSwitch", "1");
        productconfig.put("rpScrollSwitch", "1");
        // 最新包就是这一版 (versionCode 60040, SDK 版本 1)：不提示更新
        Map<String, Object> version = new LinkedHashMap<String, Object>();
        version.put("versionNo", "60040");
        version.put("versionname", "8.0.1");
        version.put("nutVersionNo", "1");
        version.put("ismust", "0");
        version.put("updateType", 1);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("appAuthInfo", appAuthInfo);
        data.put("productconfig", productconfig);
        data.put("version", version);
        return data;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = "POST".equals(exchange.getRequestMethod())
                ? read(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
        Map<String, String> p = parse(form);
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
