/*
 * Stand-in for the app's web API, which is not available here. A small HTTP server on the
 * JDK's own com.sun.net.httpserver, listening on 127.0.0.1 only. It answers every request
 * the app makes (JSON envelope {code, message, data}), serves placeholder images, HLS
 * playlists with tiny segments, an empty VAST document for ads and a tiny APK for the
 * self-update, all computed from the in-memory data loaded from data.json (see Data, Api).
 *
 * Start on its own:   java -cp <classes>:<gson.jar> server.ApiServer [port]   (default 8765)
 * Start from a test:  ApiServer s = ApiServer.start(0); ... s.stop();
 *
 * The access token is read from the header "Authorization: Bearer <token>" (also from the
 * headers "TOKEN" and "X-Token"); a request without a valid token is a guest's.
 * Sign-in codes and captcha codes are random and printed on System.out. Three wrong answers in
 * a row to a code check lock the request's token: its requests answer 423 until its captcha is
 * passed. While the maintenance flag is set, every JSON request answers 503.
 * Billing is a stand-in that answers unpaid: only a test's call to markPaid() marks a
 * purchase paid; no HTTP request can do it.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final ExecutorService pool;
    final Api api;

    private ApiServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with fresh data from data.json. */
    public static ApiServer start(int port) throws IOException {
        final Api api = new Api(Data.load());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", ex -> serve(api, ex));
        http.start();
        return new ApiServer(http, pool, api);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to give the app as the system property "vidanama.api". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- test hooks: no HTTP request reaches these ----

    /** Billing stand-in: marks the purchase of this video paid (for every signed-in user). */
    public void markPaid(String videoId) {
        synchronized (api.d) {
            api.paid.add(videoId);
            for (Data.Purchase p : api.d.purchases) if (p.video_id.equals(videoId)) p.status = "verified";
        }
    }

    /** The sign-in code last sent to this mobile number (it is also printed on System.out). */
    public String verificationCode(String mobile) {
        synchronized (api.d) {
            return api.codes.get(Api.mobileKey(mobile));
        }
    }

    /** The captcha code last shown for this token (it is also printed on System.out). */
    public String captchaCode(String token) {
        synchronized (api.d) {
            return api.captchas.get(token);
        }
    }

    /** A moderator's part: publishes a video (status active), e.g. one uploaded by the app. */
    public void approveVideo(String videoId) {
        synchronized (api.d) {
            Data.Video v = api.d.video(videoId);
            if (v != null) v.status = "active";
        }
    }

    /** A moderator's part: applies a video edit that waits for review. */
    public void approveEdits(String videoId) {
        synchronized (api.d) {
            Data.Video v = api.d.video(videoId);
            if (v != null) api.applyEdits(v);
        }
    }

    /** Turns maintenance on or off (data.json's "maintenance"). */
    public void setMaintenance(boolean on) {
        synchronized (api.d) {
            api.d.maintenance = on;
        }
    }

    /** Sets the app version that the version check announces. */
    public void setAppVersion(String version, boolean force) {
        synchronized (api.d) {
            api.d.app_version.version = version;
            api.d.app_version.isforce = force ? "yes" : "no";
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer s = start(port);
        System.out.println("API stand-in listening on " + s.baseUrl()
                + "  (run the app with -Dvidanama.api=" + s.baseUrl() + ")");
    }

    // ---- HTTP plumbing ----

    /** One request: params from the query and from a form body merged, headers, raw body. */
    static class Req {
        String method, path, base, contentType = "";
        Map<String, String> params = new LinkedHashMap<String, String>();
        Headers headers;
        byte[] body = new byte[0];
        Data.User user;
        String token;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }
    }

    /** One response. */
    static class Res {
        int status;
        String type;
        byte[] bytes;

        Res(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static void serve(Api api, HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            r.path = URLDecoder.decode(r.path.replace("+", "%2B"), "UTF-8");
            r.headers = ex.getRequestHeaders();
            String host = r.header("Host");
            r.base = "http://" + (host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            r.contentType = r.header("Content-Type");
            if (r.contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, "UTF-8"), r.params);
            }
            res = api.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            res = Api.fail(500, "Server error: " + e);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", res.type);
        h.set("Cache-Control", "no-cache");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) h.set("Content-Length", String.valueOf(res.bytes.length));
        ex.sendResponseHeaders(res.status, head || res.bytes.length == 0 ? -1 : res.bytes.length);
        if (!head && res.bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(res.bytes);
            out.close();
        }
        ex.close();
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Values of "name[0]", "name[1]", ... in index order. */
    static void indexed(Map<String, String> params, String name, List<String> into) {
        for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
            String v = params.get(name + "[" + i + "]").trim();
            if (!v.isEmpty()) into.add(v);
        }
    }
}
