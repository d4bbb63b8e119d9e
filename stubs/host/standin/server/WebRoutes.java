package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.GameServer.Call;
import standin.server.GameServer.Reply;

/**
 * The game server stand-in's web paths:
 * - the SDK's web pages (platform/*.html), served as HTML files naming the page;
 * - sdkDialog/getInfo: the newest dialog (notice) published on the server that the requesting user
 *   has not been shown yet, with its dialogId; {} when there is none;
 * - sdkDialog/showCallback: marks a dialog shown to the user;
 * - river_sdk/execute, action clear_red_point: clears the red point of a float menu entry
 *   (config_id in the params JSON) for the user and answers the entries the user has cleared;
 * - river_sdk/execute, action get_sdk_param: the float view's function list, the run's riverSdk
 *   for the role's level (TcaRoutes.riverSdk: sdk_url, function_lists), with the red points the
 *   user cleared cleared; result 0 while the run gave none.
 * The dialog paths need the game's gameId and sign = MD5(gameId + uid + dialogId + timeStamp +
 * secret key), dialogId being "" for getInfo.
 */
public final class WebRoutes {
    /** Secret key of each game the server serves, by gameId (the demo game's manifest). */
    private static final Map<String, String> GAME_KEYS = Collections.singletonMap("1001", "demo-secret-key");
    private static final String[] PAGES = {"platform/support.html", "platform/passport.html", "platform/store.html",
            "platform/terms.html", "platform/community.html"};
    private static final Map<GameServer, WebRoutes> ROUTES = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<JsonObject> dialogs = new CopyOnWriteArrayList<>();
    /** uid -> ids of the dialogs shown to the user */
    private final Map<String, Set<Integer>> shown = new ConcurrentHashMap<>();
    /** user -> float menu entries whose red point the user cleared */
    private final Map<String, Set<String>> clearedRedPoints = new ConcurrentHashMap<>();
    private final AtomicInteger dialogIds = new AtomicInteger();

    private WebRoutes() {
    }

    static void register(GameServer server) {
        WebRoutes routes = new WebRoutes();
        ROUTES.put(server, routes);
        for (String page : PAGES) {
            server.handle(page, call -> Reply.file("text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><title>" + page + "</title></head><body></body></html>"));
        }
        server.handle("sdkDialog/getInfo", routes::dialogInfo);
        server.handle("sdkDialog/showCallback", routes::dialogShown);
        server.handleAction("river_sdk/execute", "clear_red_point", routes::clearRedPoint);
        server.handleAction("river_sdk/execute", "get_sdk_param", call -> routes.sdkParam(server, call));
    }

    public static WebRoutes of(GameServer server) {
        return ROUTES.get(server);
    }

    /**
     * Publishes a dialog (JSON text: title, content, confirmBtn, cancelBtn, needLogin,
     * appendParams); it gets the next dialogId, which is returned.
     */
    public int publishDialog(String json) {
        JsonObject dialog = JsonParser.parseString(json).getAsJsonObject();
        int id = dialogIds.incrementAndGet();
        dialog.addProperty("dialogId", id);
        dialogs.add(dialog);
        return id;
    }

    private Reply dialogInfo(Call call) {
        Reply refused = checkSign(call, "");
        if (refused != null) {
            return refused;
        }
        Set<Integer> seen = shown.getOrDefault(call.param("uid"), Collections.emptySet());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            JsonObject dialog = dialogs.get(i);
            if (!seen.contains(dialog.get("dialogId").getAsInt())) {
                return Reply.ok(dialog);
            }
        }
        return Reply.ok(new JsonObject());
    }

    private Reply dialogShown(Call call) {
        Reply refused = checkSign(call, call.param("dialogId"));
        if (refused != null) {
            return refused;
        }
        int id;
        try {
            id = Integer.parseInt(call.param("dialogId"));
        } catch (NumberFormatException e) {
            return Reply.fail(1002, "unknown dialog");
        }
        if (id < 1 || id > dialogIds.get()) {
            return Reply.fail(1002, "unknown dialog");
        }
        Set<Integer> seen = shown.computeIfAbsent(call.param("uid"), u -> ConcurrentHashMap.newKeySet());
        seen.add(id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dialogId", id);
        data.put("shownDialogs", seen.size());
        return Reply.ok(data);
    }

    private Reply checkSign(Call call, String dialogId) {
        String key = GAME_KEYS.get(call.param("gameId"));
        if (key == null) {
            return Reply.fail(1001, "unknown game");
        }
        String sign = md5(call.param("gameId") + call.param("uid") + dialogId + call.param("timeStamp") + key);
        return sign.equals(call.param("sign")) ? null : Reply.fail(1003, "sign error");
    }

    private Reply clearRedPoint(Call call) {
        JsonObject params;
        try {
            params = JsonParser.parseString(call.param("params")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail(1001, "bad params");
        }
        String configId = params.has("config_id") ? params.get("config_id").getAsString() : "";
        if (!GAME_KEYS.containsKey(call.param("game_id")) || configId.isEmpty()) {
            return Reply.fail(1001, "missing game_id or config_id");
        }
        Set<String> cleared = clearedRedPoints.computeIfAbsent(user(call), u -> ConcurrentHashMap.newKeySet());
        cleared.add(configId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cleared", new ArrayList<>(cleared));
        return Reply.ok(data);
    }

    private Reply sdkParam(GameServer server, Call call) {
        if (!GAME_KEYS.containsKey(call.param("game_id"))) {
            return Reply.fail(1001, "missing game_id");
        }
        JsonObject riverSdk = TcaRoutes.riverSdk(server, call.param("roleLevel"));
        if (riverSdk == null) {
            return Reply.fail(1002, "no function list");
        }
        Set<String> cleared = clearedRedPoints.getOrDefault(user(call), Collections.emptySet());
        if (riverSdk.has("function_lists")) {
            for (JsonElement entry : riverSdk.getAsJsonArray("function_lists")) {
                JsonElement configId = entry.getAsJsonObject().get("FUNCTION_CONFIG_ID");
                if (configId != null && cleared.contains(configId.getAsString())) {
                    entry.getAsJsonObject().addProperty("HAS_RED_POINT", "0");
                }
            }
        }
        return Reply.ok(riverSdk);
    }

    /** The user the params JSON names, as text; "" when none. */
    private static String user(Call call) {
        try {
            JsonElement user = JsonParser.parseString(call.param("params")).getAsJsonObject().get("user");
            return user == null ? "" : user.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
