/*
 * StubServer: a small stand-in for the app's server, for running and testing the app here.
 * It is NOT the real service. It keeps made-up accounts and data in memory (loaded from
 * stubs/seed.json, or the file named by the system property "stub.seed"), answers the app's
 * form-encoded POSTs under /api/ from that state (see Api), and serves GET requests for static
 * files from the www/ folder beside the seed file.
 *
 * From tests: StubServer s = StubServer.start(0); ... s.port(), s.reset(), s.lastOtp(), s.stop().
 * By hand:    java -cp <gson jar>:<classes> stub.StubServer [port]   (default port 8089)
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "svg", "image/svg+xml", "webp", "image/webp",
            "html", "text/html; charset=utf-8", "json", "application/json", "txt", "text/plain; charset=utf-8");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Path www;

    private StubServer(int port, Path seed) throws IOException {
        api = new Api(seed);
        www = seed.toAbsolutePath().getParent().resolve("www").normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port), with the state loaded from the seed. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, Paths.get(System.getProperty("stub.seed", "stubs/seed.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The site root, e.g. "http://127.0.0.1:8089/" (the app's server.url). */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** Reloads the seed: drops everything the calls changed or added. */
    public void reset() { api.reset(); }

    /** The last OTP issued (also printed to stdout), or null. */
    public String lastOtp() { return api.lastOtp(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + s.url() + "  (API: " + s.url() + "api/AndroidServices.aspx/)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (path.startsWith("/api/")) {
                if (method.equals("POST")) api(ex);
                else send(ex, 405, "application/json", bytes(GSON.toJson(Api.err("Use POST"))));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                file(ex, path);
            } else {
                send(ex, 405, "text/plain", bytes("Method not allowed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) send(ex, 500, "application/json", bytes(GSON.toJson(Api.err("Server error: " + e))));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonElement reply;
        if (form.containsKey("Request")) {
            JsonObject request;
            try {
                request = GSON.fromJson(form.get("Request"), JsonObject.class);
            } catch (RuntimeException e) {
                request = null;
            }
            reply = request == null ? Api.err("Invalid request")
                    : api.call(Api.str(request, "MethodName"), request, client);
        } else {
            // register posts plain fields: Method=register, First_name, Surname, Email, Mobile, Password
            JsonObject request = new JsonObject();
            form.forEach(request::addProperty);
            reply = api.call(form.getOrDefault("Method", ""), request, client);
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(reply)));
    }

    /** Decodes an application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private void file(HttpExchange ex, String path) throws IOException {
        Path f = www.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(www) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", bytes("Not found"));
            return;
        }
        String name = f.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        byte[] body = Files.readAllBytes(f);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext, "application/octet-stream"));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
