package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game server stand-in's track paths: a role entering a server (add_server), a new
 * character (create_character) and an uploaded SDK log (sdk/log_upload). Both need the game's sign, MD5 of userId + roleId + serverId +
 * timeStamp + the game's secret key, and a serverId; the roles and characters are kept in memory.
 */
final class TrackRoutes {
    /** The game's secret key, which the server shares with the game (its manifest's SECRETKEY). */
    static final String SECRET_KEY = "demo-secret-key";

    /** "userId|serverId|roleId" -> how often the role entered its server. */
    private final Map<String, Integer> entries = new ConcurrentHashMap<>();
    /** "userId|serverId|roleId" -> role name, for each character created. */
    private final Map<String, String> characters = new ConcurrentHashMap<>();

    private TrackRoutes() {
    }

    static void register(GameServer server) {
        TrackRoutes routes = new TrackRoutes();
        server.handle("add_server", routes::addServer);
        server.handle("create_character", routes::createCharacter);
        server.handle("sdk/log_upload", call -> call.param("log").isEmpty() || call.param("device").isEmpty()
                ? GameServer.Reply.fail(1001, "missing log or device")
                : GameServer.Reply.ok(java.util.Collections.singletonMap("lines", call.param("log").split("\n").length)));
    }

    private GameServer.Reply addServer(GameServer.Call call) {
        GameServer.Reply refused = check(call);
        if (refused != null) {
            return refused;
        }
        int count = entries.merge(roleKey(call), 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("serverId", call.param("serverId"));
        data.put("roleId", call.param("roleId"));
        data.put("enterCount", count);
        data.put("firstEnter", count == 1 ? 1 : 0);
        return GameServer.Reply.ok(data);
    }

    private GameServer.Reply createCharacter(GameServer.Call call) {
        GameServer.Reply refused = check(call);
        if (refused != null) {
            return refused;
        }
        if (call.param("roleId").isEmpty()) {
            return GameServer.Reply.fail(1001, "missing roleId");
        }
        if (characters.putIfAbsent(roleKey(call), call.param("roleName")) != null) {
            return GameServer.Reply.fail(1003, "character already created");
        }
        String prefix = call.param("userId") + "|" + call.param("serverId") + "|";
        int count = 0;
        for (String key : characters.keySet()) {
            if (key.startsWith(prefix)) {
                count++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("serverId", call.param("serverId"));
        data.put("roleId", call.param("roleId"));
        data.put("characterCount", count);
        return GameServer.Reply.ok(data);
    }

    private static GameServer.Reply check(GameServer.Call call) {
        if (call.param("serverId").isEmpty()) {
            return GameServer.Reply.fail(1001, "missing serverId");
        }
        String expected = md5(call.param("userId") + call.param("roleId") + call.param("serverId")
                + call.param("timeStamp") + SECRET_KEY);
        if (call.param("timeStamp").isEmpty() || !expected.equals(call.param("sign"))) {
            return GameServer.Reply.fail(1002, "bad sign");
        }
        return null;
    }

    private static String roleKey(GameServer.Call call) {
        return call.param("userId") + "|" + call.param("serverId") + "|" + call.param("roleId");
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
