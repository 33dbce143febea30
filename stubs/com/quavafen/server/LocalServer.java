// Stands in for the app's own server: a small local HTTP server (127.0.0.1) for runs and tests.
package com.quavafen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server, as far as the app calls it. Requests arrive as BaseApi sends them
 * ({handle, shandle, data:{phead, ...}}); answers carry {result:{status, errorcode, msg}, ...fields},
 * which BusinessJsonRequest checks. Configuration is read from the plain data files in
 * stubs/server-data (system property "localserver.data" names another folder); files under
 * server-data/www are served as they are (pages, pictures). State (codes, users, tokens, uploads,
 * reports) lives in this object. "{base}" in a data file stands for the server's base URL.
 *
 * Start alone: java -cp target/classes:... com.quavafen.server.LocalServer [port]
 */
public class LocalServer {

    /** One request as the endpoints see it. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, List<String>> headers;
        public byte[] raw;
        /** The JSON body (empty when the body is not JSON). */
        public JSONObject body = new JSONObject();

        /** body.data, where BaseApi puts phead and the parameters. */
        public JSONObject data() {
            JSONObject data = body.optJSONObject("data");
            return data != null ? data : body;
        }

        public JSONObject phead() {
            JSONObject phead = data().optJSONObject("phead");
            return phead != null ? phead : new JSONObject();
        }
    }

    /** Answers one route with the fields of a JSON answer; use ok()/fail() for the envelope. */
    public interface Endpoint {
        JSONObject handle(LocalServer server, Call call) throws Exception;
    }

    /** A report or other request the server recorded (path and body), for tests and the log. */
    public static class Record {
        public final String path;
        public final JSONObject body;

        Record(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    /** Shared state of the endpoints, by name. */
    public final Map<String, Object> state = Collections.synchronizedMap(new HashMap<String, Object>());
    /** Files the endpoints keep (e.g. uploads), served at their path like the files under www. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public LocalServer(int port) throws IOException {
        dataDir = new File(System.getProperty("localserver.data", "stubs/server-data"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Endpoints.registerAll(this);
    }

    public static LocalServer start(int port) throws IOException {
        LocalServer server = new LocalServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is pointed at: http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * route: a path without the leading slash, e.g. "loan-app/app-info", "loan_user/common?funid=5",
     * or a folder "loan-statistics/*" for every path below it.
     */
    public void route(String route, Endpoint endpoint) {
        routes.put(route, endpoint);
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** A JSON object from a data file of server-data. */
    public JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8));
    }

    public void record(String path, JSONObject body) {
        records.add(new Record(path, body));
        System.out.println("[localserver] " + path + " " + body);
    }

    /** What was recorded under a path (e.g. "loan-statistics/stat"), oldest first. */
    public List<JSONObject> recorded(String path) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (records) {
            for (Record r : records) {
                if (r.path.equals(path)) {
                    list.add(r.body);
                }
            }
        }
        return list;
    }

    public static JSONObject ok() throws JSONException {
        return result(1, 0, "");
    }

    public static JSONObject fail(int status, int errorcode, String msg) throws JSONException {
        return result(status, errorcode, msg);
    }

    private static JSONObject result(int status, int errorcode, String msg) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("status", status);
        result.put("errorcode", errorcode);
        result.put("msg", msg);
        return new JSONObject().put("result", result);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/{2,}", "/");
            call.headers = ex.getRequestHeaders();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        call.query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            call.raw = buf.toByteArray();
            try {
                call.body = new JSONObject(new String(call.raw, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                call.body = new JSONObject();
            }
            Endpoint endpoint = routes.get(call.path);
            if (endpoint == null && call.query.containsKey("funid")) {
                endpoint = routes.get(call.path + "?funid=" + call.query.get("funid"));
            }
            for (String prefix = call.path; endpoint == null && prefix.contains("/"); ) {
                prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                endpoint = routes.get(prefix + "/*");
            }
            if (endpoint != null) {
                JSONObject answer = endpoint.handle(this, call);
                // "{base}" in the data files stands for this server's base URL
                String text = answer.toString().replace("{base}", baseUrl());
                send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] kept = files.get(call.path);
            if (kept != null) {
                send(ex, 200, contentType(call.path), kept);
                return;
            }
            File file = new File(new File(dataDir, "www"), call.path);
            if (file.isFile() && file.getCanonicalPath().startsWith(new File(dataDir, "www").getCanonicalPath())) {
                WebEndpoints.recordPage(this, call);
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                return;
            }
            send(ex, 404, "text/plain", ("no route " + call.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("local server on " + server.baseUrl() + " (data: " + server.dataDir.getAbsolutePath() + ")");
    }
}
