// A plain stand-in for the stats server of com.data.jg.Sdk (http://stats.example:93), which can't be had.
package standin;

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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on this machine's loopback, port 93 (stats.example maps there through jdk.net.hosts.file).
 * POST /v2/* reports are recorded ("path body") and answered 200. GET /index is the licence check and
 * always refuses; the plain-text answer "code: NNN ..." has its code at characters 6..8: 300 when one of
 * product_code, real_channel_code, device_id, time, sign is missing, 100 when one is empty, 200 when
 * sign is not md5(product_code + real_channel_code + device_id + time), otherwise 300 (no product is
 * licensed here).
 */
public class StatsServer {
    public static final int PORT = 93;
    private static final String[] NAMES = {"product_code", "real_channel_code", "device_id", "time"};

    private static final List<String> LOG = new ArrayList<String>();
    private static final List<String> REPORTS = new ArrayList<String>();
    private static HttpServer server;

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

    /** One line a request: method, path, query or body, and the answer. */
    public static synchronized List<String> log() {
        return new ArrayList<String>(LOG);
    }

    /** Each /v2 report as "path body", e.g. "/v2/sdk_init {...}". */
    public static synchronized List<String> reports() {
        return new ArrayList<String>(REPORTS);
    }

    private static synchronized void record(String line, String report) {
        LOG.add(line);
        System.out.println("[StatsServer] " + line);
        if (report != null) {
            REPORTS.add(report);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String text = "";
        String report = null;
        String input;
        if ("POST".equals(method) && path.startsWith("/v2/")) {
            input = read(exchange.getRequestBody());
            report = path + " " + input;
        } else if ("GET".equals(method) && path.equals("/index")) {
            input = exchange.getRequestURI().getRawQuery();
            text = refuse(parse(input));
        } else {
            input = "";
            status = 404;
        }
        record(method + " " + path + " " + input + " -> " + status + " " + text, report);
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String refuse(Map<String, String> p) {
        StringBuilder joined = new StringBuilder();
        boolean empty = false;
        for (String name : NAMES) {
            if (!p.containsKey(name)) {
                return "code: 300 参数错误";
            }
            empty |= p.get(name).isEmpty();
            joined.append(p.get(name));
        }
        if (!p.containsKey("sign")) {
            return "code: 300 参数错误";
        }
        if (empty) {
            return "code: 100 参数为空";
        }
        if (!md5(joined.toString()).equals(p.get("sign"))) {
            return "code: 200 签名错误";
        }
        return "code: 300 参数错误 (未授权的产品)";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (query == null) {
            return p;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
