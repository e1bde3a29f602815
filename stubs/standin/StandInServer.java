/*
 * Stand-in for the servers the app talks to: the ad config server (/app/ad/...) and the SDK's
 * account, pay and report server. It is not the real service: it answers from the data it is
 * given (a JSON object) and from what it has recorded itself (accounts it issued, orders it
 * created, events it received). Each area adds its routes in its own *Routes class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** Answers one request; the returned text is sent with status 200, null gives 404. */
    public interface Route {
        String answer(Call call) throws Exception;
    }

    /** One request as the routes see it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** A query parameter, else a form field of the body, else "". */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            String value = parse(body).get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            String value = headers.get(name.toLowerCase());
            return value == null ? "" : value;
        }
    }

    /** The data the server answers from, as given by the caller. */
    public final JSONObject data;
    /** Accounts the server issued at sign-in, keyed by game id. */
    public final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Orders the server created, keyed by order id. */
    public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Report events received, in order: {"event": name, "params": {...}}. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every request line received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private boolean print;

    public StandInServer(JSONObject data) throws IOException {
        this.data = data == null ? new JSONObject() : data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        AdRoutes.install(this);
        AccountRoutes.install(this);
        UserRoutes.install(this);
        PermissionRoutes.install(this);
        http.start();
    }

    /** Starts a server on this machine and points the app's host settings at it. */
    public static StandInServer start(JSONObject data) throws IOException {
        StandInServer server = new StandInServer(data);
        System.setProperty("ks.ad.host", server.url());
        System.setProperty("ks.sdk.host", server.url());
        return server;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Prints each request as it arrives (the start command turns this on). */
    public void setPrint(boolean print) {
        this.print = print;
    }

    public void stop() {
        http.stop(0);
    }

    /** The data's object under name, or an empty one. */
    public JSONObject section(String name) {
        JSONObject section = data.optJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
        }
        String line = exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery)
                + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        if (print) {
            System.out.println("[server] " + line);
        }
        Route route = routes.get(path);
        String answer = null;
        int status = 200;
        try {
            answer = route == null ? null : route.answer(new Call(exchange.getRequestMethod(), path, parse(rawQuery), headers, body));
        } catch (Exception e) {
            status = 500;
            answer = "{\"result\":500,\"error_msg\":\"" + e + "\"}";
        }
        if (answer == null) {
            status = 404;
            answer = "{\"result\":404,\"error_msg\":\"not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toString("UTF-8");
    }

    /** Parses "a=1&b=2" (URL-encoded) into a map; anything else gives an empty map. */
    static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{")) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }
}
