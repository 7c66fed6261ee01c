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
