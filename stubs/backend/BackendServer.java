/*
 * Stand-in for the game's backend that the SDK's backend_url setting points at (this machine,
 * port 18080). A small JDK HTTP server whose answers are computed from each request, as
 * {"code": c, "data": {...}}: user/union, app/version, pay/products, pay/purchases, email/bind,
 * email/status, and the e-mail page that email/bind hands out.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    public static final int PORT = 18080;

    /** The newest version code of the app, answered by app/version. */
    public static volatile long versionCode = Long.getLong("backend.version_code", 1);

    private static final String[] PRODUCTS = {"coins_100", "coins_500", "no_ads"};
    private static final Map<String, JSONArray> purchases = new ConcurrentHashMap<>();
    private static final Map<String, String> emails = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend stand-in on http://localhost:" + PORT + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        String type = "application/json";
        try {
            if (path.equals("email")) {
                type = "text/html";
                reply = emailPage(exchange.getRequestURI().getRawQuery(), text);
            } else {
                reply = answer(path, text.isEmpty() ? new JSONObject() : new JSONObject(text)).toString();
            }
        } catch (JSONException e) {
            reply = "{\"code\":400,\"data\":{\"msg\":\"invalid json\"}}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String path, JSONObject body) throws JSONException {
        String openId = body.optString("open_id");
        switch (path) {
            case "user/union":
                String id = body.optString("id");
                if (id.isEmpty()) {
                    return result(1001, new JSONObject().put("msg", "id is required"));
                }
                return result(0, new JSONObject().put("open_id", sha256(body.optString("type") + ":" + id))
                        .put("name", body.optString("name")).put("avatar", body.optString("avatar")));
            case "app/version":
                return result(0, new JSONObject().put("version_code", versionCode));
            case "pay/products":
                return result(0, new JSONObject().put("products", new JSONArray(PRODUCTS)));
            case "pay/purchases":
                JSONArray list = purchases.computeIfAbsent(openId, key -> new JSONArray());
                if (body.has("purchase")) {
                    list.put(body.getString("purchase"));
                }
                return result(0, new JSONObject().put("purchases", list));
            case "email/bind":
                return result(0, new JSONObject().put("url", "http://localhost:" + PORT + "/email?open_id=" + openId));
            case "email/status":
                return result(0, new JSONObject().put("bound", String.valueOf(emails.containsKey(openId))));
            default:
                return result(404, new JSONObject().put("msg", "unknown path " + path));
        }
    }

    /**
     * The e-mail page: a GET shows the form, a POST of open_id and email binds them.
     */
    private static String emailPage(String query, String form) {
        Map<String, String> values = new ConcurrentHashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String openId = values.getOrDefault("open_id", "");
        String email = values.get("email");
        if (email != null && email.contains("@") && !openId.isEmpty()) {
            emails.put(openId, email);
            return "<html><body>Bound " + email + "</body></html>";
        }
        return "<html><body><form method=\"post\"><input name=\"email\">"
                + "<input type=\"submit\" value=\"Bind\"></form></body></html>";
    }

    private static JSONObject result(int code, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
