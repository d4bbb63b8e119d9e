package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game server stand-in's tca paths: the stage configs (sdkInit at init, sdkInit/enterServer
 * when a role enters a server), the check before a triggered action runs (sdkInit/checkTca), the
 * game buttons (gameButton/buttonList) and the page of an event (webview_op/pull). They answer
 * from what the run or test gave: GameServer.setSdkInitConfig (the sdkInit data) and
 * setTcaConfig, an object with "enterServer" (its data), "tca" (the triggers: tcaAction,
 * tcaActionId, eventType, eventName, eventValue, triggerPosition, and "limit", the checks one user
 * passes), "buttons" (each may name a "stage", default 1, and an "eventName" it needs) and "pages"
 * (eventName to url). A run gives the same object in its server data (GameServer.loadRunData).
 */
final class TcaRoutes {
    /** The manifest's SECRETKEY, which the SDK signs with. */
    static final String SECRET_KEY = "demo-secret-key";

    private TcaRoutes() {
    }

    static void register(GameServer server) {
        Map<String, Integer> checks = new ConcurrentHashMap<>();
        server.handle("sdkInit", call -> {
            if (!signed(call)) {
                return GameServer.Reply.fail(1002, "bad sign");
            }
            JsonObject data = object(server.sdkInitConfig());
            if (!data.has("tca")) {
                data.add("tca", triggers(server));
            }
            return GameServer.Reply.ok(data);
        });
        server.handle("sdkInit/enterServer", call -> enterServer(server, call));
        server.handle("sdkInit/checkTca", call -> checkTca(server, call, checks));
        server.handle("gameButton/buttonList", call -> buttonList(server, call));
        server.handle("webview_op/pull", call -> {
            if (!signed(call)) {
                return GameServer.Reply.fail(1002, "bad sign");
            }
            JsonObject pages = object(object(server.tcaConfig()).get("pages"));
            String url = pages.has(call.param("eventName")) ? pages.get(call.param("eventName")).getAsString() : "";
            JsonObject data = new JsonObject();
            data.addProperty("url", url.isEmpty() ? "" : url + (url.contains("?") ? "&" : "?") + "uid=" + call.param("uid"));
            return GameServer.Reply.ok(data);
        });
    }

    /**
     * The role's config: the given enterServer data, with the float view's config for the role's
     * level (riverSdk).
     */
    private static GameServer.Reply enterServer(GameServer server, GameServer.Call call) {
        if (!signed(call)) {
            return GameServer.Reply.fail(1002, "bad sign");
        }
        if (call.param("serverId").isEmpty() || call.param("roleId").isEmpty()) {
            return GameServer.Reply.fail(1001, "missing serverId or roleId");
        }
        JsonObject data = object(object(server.tcaConfig()).get("enterServer"));
        JsonObject riverSdk = riverSdk(server, call.param("roleLevel"));
        if (riverSdk != null) {
            data.add("riverSdk", riverSdk);
        }
        return GameServer.Reply.ok(data);
    }

    /**
     * The enterServer config's "riverSdk" (the float view and its function list), less the menu
     * entries whose ROLE_LEVEL_LIMIT is above the role's level; null when there is none.
     */
    static JsonObject riverSdk(GameServer server, String roleLevel) {
        JsonElement riverSdk = object(object(server.tcaConfig()).get("enterServer")).get("riverSdk");
        if (riverSdk == null || !riverSdk.isJsonObject()) {
            return null;
        }
        JsonObject kept = riverSdk.getAsJsonObject();
        if (kept.has("function_lists")) {
            JsonArray entries = new JsonArray();
            for (JsonElement entry : kept.getAsJsonArray("function_lists")) {
                JsonElement limit = entry.getAsJsonObject().get("ROLE_LEVEL_LIMIT");
                if (limit == null || number(roleLevel) >= limit.getAsInt()) {
                    entries.add(entry);
                }
            }
            kept.add("function_lists", entries);
        }
        return kept;
    }

    /**
     * Lets a trigger's action run when the sign is right, the trigger is configured (id and event)
     * and the user has not used up its limit.
     */
    private static GameServer.Reply checkTca(GameServer server, GameServer.Call call, Map<String, Integer> checks) {
        String expected = md5(call.param("eventName") + call.param("eventValue") + call.param("tcaActionId")
                + call.param("timeStamp") + SECRET_KEY);
        if (!expected.equals(call.param("sign"))) {
            return GameServer.Reply.fail(1002, "bad sign");
        }
        for (JsonElement element : triggers(server)) {
            JsonObject trigger = element.getAsJsonObject();
            if (!call.param("tcaActionId").equals(string(trigger, "tcaActionId"))
                    || !call.param("eventName").equals(string(trigger, "eventName"))) {
                continue;
            }
            String key = call.param("uid") + "/" + call.param("tcaActionId");
            int used = checks.getOrDefault(key, 0);
            if (trigger.has("limit") && used >= trigger.get("limit").getAsInt()) {
                return GameServer.Reply.fail(1004, "tca action limit reached");
            }
            checks.put(key, used + 1);
            JsonObject data = new JsonObject();
            data.addProperty("tcaActionId", call.param("tcaActionId"));
            data.addProperty("times", used + 1);
            return GameServer.Reply.ok(data);
        }
        return GameServer.Reply.fail(1003, "unknown tca action");
    }

    /**
     * The buttons of the requested stage and below; a button naming an eventName only when the
     * request's events (comma separated) include it.
     */
    private static GameServer.Reply buttonList(GameServer server, GameServer.Call call) {
        if (!signed(call)) {
            return GameServer.Reply.fail(1002, "bad sign");
        }
        List<String> events = Arrays.asList(call.param("events").split(","));
        JsonArray list = new JsonArray();
        JsonElement buttons = object(server.tcaConfig()).get("buttons");
        for (JsonElement element : buttons == null ? new JsonArray() : buttons.getAsJsonArray()) {
            JsonObject button = element.getAsJsonObject();
            String eventName = string(button, "eventName");
            long stage = button.has("stage") ? button.get("stage").getAsInt() : 1;
            if (stage <= number(call.param("stage")) && (eventName.isEmpty() || events.contains(eventName))) {
                list.add(button);
            }
        }
        JsonObject data = new JsonObject();
        data.add("buttonList", list);
        return GameServer.Reply.ok(data);
    }

    private static JsonArray triggers(GameServer server) {
        JsonElement tca = object(server.tcaConfig()).get("tca");
        return tca != null && tca.isJsonArray() ? tca.getAsJsonArray() : new JsonArray();
    }

    /** sign = md5(gameId + timeStamp + secret key). */
    private static boolean signed(GameServer.Call call) {
        return md5(call.param("gameId") + call.param("timeStamp") + SECRET_KEY).equals(call.param("sign"));
    }

    /** A copy of the object, or an empty one. */
    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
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
