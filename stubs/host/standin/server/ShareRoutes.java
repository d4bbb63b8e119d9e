package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.GameServer.Call;
import standin.server.GameServer.Reply;

/**
 * The game server stand-in's share and social paths, on the social apps host (gfbapps, which the
 * configured base sends here):
 * - common/time: the server's clock in seconds;
 * - ingame/get_share_content (Facebook), ingame/get_kakao_content, ingame/get_twitter_content: the
 *   content computed from the role sent, with a TOKEN for that role and network; an image sent with
 *   the request (base64 "image") becomes the THUMB;
 * - ingame/get_share_reward, ingame/get_kakao_reward, ingame/get_twitter_reward: take a token the
 *   server issued for the same role (used once; Facebook and Twitter also need the postId) and
 *   reward a role once per network; later shares get result 0;
 * - social/invite: keeps the friends a Facebook user invited and answers with them;
 * - social/basic: the social center of a Facebook user (how many friends they invited).
 * Signed requests need the game's gameId and a sign: the MD5 of the sorted key=value pairs (all but
 * sign and the postId / image added after signing) followed by the game's secret key; the content
 * and reward paths also need a timestamp within five minutes of the server's clock.
 */
final class ShareRoutes {
    /** Secret key of each game the server serves, by gameId (the demo game's manifest). */
    private static final Map<String, String> GAME_KEYS = Collections.singletonMap("1001", "demo-secret-key");
    private static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList("sign", "postId", "image"));
    private static final long MAX_SKEW_SECONDS = 300;

    private final GameServer server;
    /** token -> network:gameId:serverId:roleId */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();
    /** fbid -> ids of the friends invited */
    private final Map<String, Set<String>> invited = new ConcurrentHashMap<>();
    private final AtomicInteger tokenCounter = new AtomicInteger();

    private ShareRoutes(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        ShareRoutes routes = new ShareRoutes(server);
        server.handle("common/time", routes::time);
        server.handle("ingame/get_share_content", call -> routes.content(call, "facebook"));
        server.handle("ingame/get_kakao_content", call -> routes.content(call, "kakao"));
        server.handle("ingame/get_twitter_content", call -> routes.content(call, "twitter"));
        server.handle("ingame/get_share_reward", call -> routes.reward(call, "facebook"));
        server.handle("ingame/get_kakao_reward", call -> routes.reward(call, "kakao"));
        server.handle("ingame/get_twitter_reward", call -> routes.reward(call, "twitter"));
        server.handle("social/invite", routes::invite);
        server.handle("social/basic", routes::basic);
    }

    private Reply time(Call call) {
        Reply refused = checkSigned(call, false);
        if (refused != null) {
            return refused;
        }
        return Reply.ok(Collections.singletonMap("timestamp", now()));
    }

    private Reply content(Call call, String network) {
        Reply refused = checkSigned(call, true);
        if (refused != null) {
            return refused;
        }
        if (call.param("serverId").isEmpty() || call.param("roleId").isEmpty()) {
            return Reply.fail(2001, "no role: report the role before sharing");
        }
        String role = role(call, network);
        String token = md5((role + ":" + tokenCounter.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        tokens.put(token, role);
        String base = server.getBaseUrl();
        String image = call.param("image");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TITLE", call.param("roleName") + " (Lv." + call.param("roleLevel") + ") plays " + call.param("gameCode"));
        data.put("DESCRIPTION", "Join " + call.param("roleName") + " on server " + call.param("serverId") + " for a welcome gift.");
        data.put("LINK", base + "ingame/landing?gameId=" + call.param("gameId") + "&serverId=" + call.param("serverId")
                + "&roleId=" + call.param("roleId"));
        data.put("THUMB", base + "ingame/share_image/"
                + (image.isEmpty() ? network : md5(Base64.getDecoder().decode(image))) + ".png");
        data.put("TOKEN", token);
        return Reply.ok(data);
    }

    private Reply reward(Call call, String network) {
        Reply refused = checkSigned(call, true);
        if (refused != null) {
            return refused;
        }
        String role = role(call, network);
        if (!role.equals(tokens.remove(call.param("token")))) {
            return Reply.fail(2002, "no share content was given to this role");
        }
        if (!"kakao".equals(network) && call.param("postId").isEmpty()) {
            return Reply.fail(2003, "no post id");
        }
        if (!rewarded.add(role)) {
            return new Reply(0, "already rewarded for sharing on " + network, null, 2004);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("roleId", call.param("roleId"));
        data.put("reward", "share_gift_" + network);
        return new Reply(1, "share reward sent to " + call.param("roleName"), data, 0);
    }

    private Reply invite(Call call) {
        Reply refused = checkSigned(call, true);
        if (refused != null) {
            return refused;
        }
        String fbid = call.param("fbid");
        List<String> ids = Arrays.asList(call.param("friendsId").split(","));
        if (fbid.isEmpty() || call.param("request").isEmpty() || call.param("friendsId").isEmpty()) {
            return Reply.fail(2101, "missing fbid, request or friendsId");
        }
        Set<String> all = invited.computeIfAbsent(fbid, id -> ConcurrentHashMap.newKeySet());
        all.addAll(ids);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("request", call.param("request"));
        data.put("friendsId", String.join(",", ids));
        data.put("invited", all.size());
        return new Reply(1, "invited " + ids.size() + " friend(s)", data, 0);
    }

    private Reply basic(Call call) {
        String fbid = call.param("fbid");
        if (fbid.isEmpty() || !GAME_KEYS.containsKey(call.param("gameId"))) {
            return Reply.fail(2102, "missing fbid or unknown game");
        }
        Set<String> all = invited.get(fbid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fbid", fbid);
        data.put("name", call.param("name"));
        data.put("invited", all == null ? 0 : all.size());
        data.put("notice_infoid", call.param("notice_infoid"));
        data.put("from", call.param("from"));
        return Reply.ok(data);
    }

    private Reply checkSigned(Call call, boolean checkTime) {
        String key = GAME_KEYS.get(call.param("gameId"));
        if (key == null) {
            return Reply.fail(1001, "unknown game: " + call.param("gameId"));
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(call.getParams()).entrySet()) {
            if (!UNSIGNED.contains(entry.getKey())) {
                signed.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        signed.append(key);
        if (!md5(signed.toString().getBytes(StandardCharsets.UTF_8)).equals(call.param("sign"))) {
            return Reply.fail(1002, "bad sign");
        }
        if (checkTime) {
            long timestamp;
            try {
                timestamp = Long.parseLong(call.param("timestamp"));
            } catch (NumberFormatException e) {
                timestamp = 0;
            }
            if (Math.abs(timestamp - now()) > MAX_SKEW_SECONDS) {
                return Reply.fail(1003, "timestamp out of range");
            }
        }
        return null;
    }

    private static String role(Call call, String network) {
        return network + ":" + call.param("gameId") + ":" + call.param("serverId") + ":" + call.param("roleId");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
