/*
 * Stand-in for the game's SDK server (the HTTP API behind every function domain: passport, events,
 * store, collect, static resources). It listens on 127.0.0.1 only and answers each path with the
 * SDK's envelope {result, msg, data, code}, computing data from the form request or from what the
 * run or test gave it. Paths are a map path -> Handler; later jobs add theirs with handle(path, h).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {

    public static final int DEFAULT_PORT = 18080;

    /**
     * One request as the server read it: path without the leading "/", method, and the form and
     * query parameters.
     */
    public static final class Call {
        private final String path;
        private final String method;
        private final Map<String, String> params;

        Call(String path, String method, Map<String, String> params) {
            this.path = path;
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
        }

        public String getPath() {
            return path;
        }

        public Map<String, String> getParams() {
            return params;
        }

        /**
         * @return the parameter, or "" when absent
         */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /**
     * The envelope sent back.
     */
    public static final class Reply {
        final int result;
        final String msg;
        final Object data;
        final int code;

        public Reply(int result, String msg, Object data, int code) {
            this.result = result;
            this.msg = msg;
            this.data = data;
            this.code = code;
        }

        public static Reply ok(Object data) {
            return new Reply(1, "success", data, 0);
        }

        public static Reply fail(int code, String msg) {
            return new Reply(0, msg, null, code);
        }

        /**
         * A file (e.g. an HTML page) sent as it is instead of the envelope.
         */
        public static Reply file(String contentType, String body) {
            Reply reply = new Reply(1, "success", body, 0);
            reply.contentType = contentType;
            return reply;
        }

        String contentType;
    }

    public interface Handler {
        Reply handle(Call call);
    }

    private final int port;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Handler>> actionHandlers = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    private HttpServer server;
    private ExecutorService executor;

    // State the init paths answer from.
    private volatile JsonElement sdkInitConfig = JsonParser.parseString("{}");
    private volatile JsonElement tcaConfig = JsonParser.parseString("{}");
    private volatile JsonElement staticResources = JsonParser.parseString("{\"htmls\":[],\"lists\":[],\"newPreload\":0}");
    private final Map<String, Integer> reserveHosts = new ConcurrentHashMap<>();
    private volatile String latestVersion = "";
    private volatile String latestVersionUrl = "";
    private volatile boolean forceUpdate;
    private final Map<String, Integer> installs = new ConcurrentHashMap<>();
    private final AtomicInteger installCounter = new AtomicInteger();
    private final AtomicInteger logCounter = new AtomicInteger();
    private final AtomicInteger trackCounter = new AtomicInteger();

    public GameServer() {
        this(DEFAULT_PORT);
    }

    /**
     * @param port port on 127.0.0.1; 0 picks a free one (see getPort)
     */
    public GameServer(int port) {
        this.port = port;
        handle("install_info", this::installInfo);
        handle("hardware/report", this::hardwareReport);
        handle("startup_login_cv", this::startupLoginCv);
        handle("sdkInit/reserveDomain", this::reserveDomain);
        handle("static_resource/list", call -> Reply.ok(staticResources));
        handle("sdk/track", this::track);
        LoginRoutes.register(this);
        PurchaseRoutes.register(this);
        ShareRoutes.register(this);
        WebRoutes.register(this);
        TcaRoutes.register(this);
        TrackRoutes.register(this);
        loadRunData();
    }

    /**
     * What a run gives the server: the JSON file named by the environment variable TCA_CONFIG, an
     * object with "sdkInit" (setSdkInitConfig), the tca paths' keys (setTcaConfig, see TcaRoutes),
     * "notices" (each one WebRoutes.publishDialog), "latestVersion" ({version, url, force}:
     * setLatestVersion) and "staticResources" (setStaticResources).
     */
    private void loadRunData() {
        String file = System.getenv("TCA_CONFIG");
        if (file == null || file.isEmpty()) {
            return;
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("TCA_CONFIG " + file, e);
        }
        if (data.has("sdkInit")) {
            setSdkInitConfig(data.get("sdkInit").toString());
        }
        setTcaConfig(data.toString());
        if (data.has("notices")) {
            for (JsonElement notice : data.getAsJsonArray("notices")) {
                WebRoutes.of(this).publishDialog(notice.toString());
            }
        }
        if (data.has("latestVersion")) {
            JsonObject latest = data.getAsJsonObject("latestVersion");
            setLatestVersion(latest.get("version").getAsString(), latest.has("url") ? latest.get("url").getAsString() : "",
                    latest.has("force") && latest.get("force").getAsBoolean());
        }
        if (data.has("staticResources")) {
            setStaticResources(data.get("staticResources").toString());
        }
    }

    /**
     * Sets (or replaces) the handler of a path; a leading "/" is ignored.
     */
    public void handle(String path, Handler handler) {
        handlers.put(trimSlash(path), handler);
    }

    /**
     * Sets the handler of one value of the "action" parameter of a path several jobs share (e.g.
     * river_sdk/execute); an action without a handler gets result 0.
     */
    public void handleAction(String path, String action, Handler handler) {
        Map<String, Handler> byAction = actionHandlers.computeIfAbsent(trimSlash(path), p -> new ConcurrentHashMap<>());
        byAction.put(action, handler);
        handle(path, call -> {
            Handler h = byAction.get(call.param("action"));
            return h != null ? h.handle(call) : Reply.fail(404, "unknown action: " + call.param("action"));
        });
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "game-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * @return every request received so far, in order
     */
    public List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    public List<Call> callsTo(String path) {
        String wanted = trimSlash(path);
        List<Call> result = new ArrayList<>();
        for (Call call : calls) {
            if (call.getPath().equals(wanted)) {
                result.add(call);
            }
        }
        return result;
    }

    /**
     * The data object sdkInit answers with (JSON text).
     */
    public void setSdkInitConfig(String json) {
        sdkInitConfig = JsonParser.parseString(json);
    }

    JsonElement sdkInitConfig() {
        return sdkInitConfig;
    }

    /**
     * What the other TCA paths answer from (JSON text; see TcaRoutes).
     */
    public void setTcaConfig(String json) {
        tcaConfig = JsonParser.parseString(json);
    }

    JsonElement tcaConfig() {
        return tcaConfig;
    }

    /**
     * The data object static_resource/list answers with (JSON text).
     */
    public void setStaticResources(String json) {
        staticResources = JsonParser.parseString(json);
    }

    /**
     * The version startup_login_cv compares the game's version with; "" means no update.
     */
    public void setLatestVersion(String version, String url, boolean force) {
        latestVersion = version == null ? "" : version;
        latestVersionUrl = url == null ? "" : url;
        forceUpdate = force;
    }

    // ---- init paths ----

    /**
     * Numbers installs by device: the first request of a device gets a new install id and
     * firstInstall 1, later ones the same id and 0.
     */
    private Reply installInfo(Call call) {
        String device = firstParam(call, "device", "deviceId", "uniqueId", "deviceUniqueID");
        Integer known = installs.get(device);
        int installId = known != null ? known : installs.computeIfAbsent(device, d -> installCounter.incrementAndGet());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("installId", installId);
        data.put("firstInstall", known == null ? 1 : 0);
        return Reply.ok(data);
    }

    /**
     * Device report: needs gameId and sign; the verdicts come from the reported fields.
     */
    private Reply hardwareReport(Call call) {
        if (call.param("gameId").isEmpty() || call.param("sign").isEmpty()) {
            return Reply.fail(1001, "missing gameId or sign");
        }
        boolean legal = !"true".equals(call.param("isEmulator")) && !"true".equals(call.param("isRoot"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logId", "log-" + logCounter.incrementAndGet());
        data.put("deviceLegality", legal ? "1" : "0");
        data.put("packageIntegrity", call.param("integrityToken").isEmpty() ? "0" : "1");
        data.put("appOwner", call.param("installSource").isEmpty() ? "unknown" : call.param("installSource"));
        return Reply.ok(data);
    }

    /**
     * Version check: update is 0 when the version sent (versionName) is not older than the latest
     * version set, otherwise 1 (may be dismissed) or 2 (forced), with the store url.
     */
    private Reply startupLoginCv(Call call) {
        String current = firstParam(call, "versionName", "packageVersion", "version");
        boolean needUpdate = !latestVersion.isEmpty() && compareVersions(latestVersion, current) > 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("update", needUpdate ? (forceUpdate ? 2 : 1) : 0);
        data.put("version", latestVersion.isEmpty() ? current : latestVersion);
        data.put("url", needUpdate ? latestVersionUrl : "");
        return Reply.ok(data);
    }

    /**
     * Tracked event: needs eventName; answers the event's number.
     */
    private Reply track(Call call) {
        if (call.param("eventName").isEmpty()) {
            return Reply.fail(1001, "missing eventName");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("eventId", trackCounter.incrementAndGet());
        return Reply.ok(data);
    }

    /**
     * Reserve domains: needs the signed fields; answers {"hosts": {host: priority}}.
     */
    private Reply reserveDomain(Call call) {
        for (String name : new String[]{"gameId", "packageName", "timeStamp", "sign"}) {
            if (call.param(name).isEmpty()) {
                return Reply.fail(1001, "missing " + name);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hosts", new LinkedHashMap<>(reserveHosts));
        return Reply.ok(data);
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = trimSlash(exchange.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Call call = new Call(path, exchange.getRequestMethod(), params);
            calls.add(call);
            Handler handler = handlers.get(path);
            Reply reply = handler != null ? handler.handle(call) : Reply.fail(404, "unknown path: " + path);
            if (reply.contentType != null) {
                send(exchange, 200, (String) reply.data, reply.contentType);
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("result", reply.result);
            envelope.put("msg", reply.msg);
            envelope.put("data", reply.data);
            envelope.put("code", reply.code);
            send(exchange, 200, gson.toJson(envelope));
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body, "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, String body, String contentType) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String firstParam(Call call, String... names) {
        for (String name : names) {
            if (!call.param(name).isEmpty()) {
                return call.param(name);
            }
        }
        return "";
    }

    /**
     * Compares dotted versions part by part as numbers (non-digits ignored); "1.10" > "1.9".
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? number(pa[i]) : 0;
            long vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return Long.compare(va, vb);
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private static String trimSlash(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }
}
