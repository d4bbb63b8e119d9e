package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game server stand-in's purchase paths (the store domain). google_play/submitAsync issues an
 * order id, counting up, for an SDK order id (the same one again for a repeated SDK order id);
 * google_play/callbackAsync delivers a paid store purchase only for an order it issued, with the
 * SDK's sign and the store's signature right; purchase_msgs/list answers the purchase messages the
 * run or test gave for the event (a run gives them in the environment variable PURCHASE_MSGS:
 * "event|title|content" entries separated by ";").
 */
public final class PurchaseRoutes {
    /** The game's secret key, which the server shares with the game (its manifest's SECRETKEY). */
    static final String SECRET_KEY = "demo-secret-key";

    private static final Map<GameServer, PurchaseRoutes> ROUTES = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Order {
        final String orderId;
        final String sdkOrderId;
        final String productId;
        boolean delivered;

        Order(String orderId, String sdkOrderId, String productId) {
            this.orderId = orderId;
            this.sdkOrderId = sdkOrderId;
            this.productId = productId;
        }
    }

    private final AtomicInteger orderCounter = new AtomicInteger();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> messages = new ConcurrentHashMap<>();

    private PurchaseRoutes() {
    }

    static void register(GameServer server) {
        PurchaseRoutes routes = new PurchaseRoutes();
        String seed = System.getenv("PURCHASE_MSGS");
        if (seed != null) {
            for (String entry : seed.split(";")) {
                String[] parts = entry.split("\\|", 3);
                if (parts.length == 3) {
                    routes.addMessage(parts[0], parts[1], parts[2]);
                }
            }
        }
        ROUTES.put(server, routes);
        server.handle("google_play/submitAsync", routes::submit);
        server.handle("google_play/callbackAsync", routes::callback);
        server.handle("purchase_msgs/list", routes::messages);
    }

    /** The purchase paths of that server. */
    public static PurchaseRoutes of(GameServer server) {
        return ROUTES.get(server);
    }

    /** Adds a purchase message answered for the event. */
    public void addMessage(String eventName, String title, String content) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("title", title);
        message.put("content", content);
        messages.computeIfAbsent(eventName, e -> Collections.synchronizedList(new ArrayList<>())).add(message);
    }

    /** Needs the role, the product and the SDK order id; answers the order id. */
    private GameServer.Reply submit(GameServer.Call call) {
        for (String name : new String[]{"roleId", "serverId", "productId", "sdkOrderId"}) {
            if (call.param(name).isEmpty()) {
                return GameServer.Reply.fail(1001, "missing " + name);
            }
        }
        Order order = null;
        synchronized (orders) {
            for (Order known : orders.values()) {
                if (known.sdkOrderId.equals(call.param("sdkOrderId"))) {
                    order = known;
                }
            }
            if (order == null) {
                String orderId = String.format(Locale.US, "GP%08d", orderCounter.incrementAndGet());
                order = new Order(orderId, call.param("sdkOrderId"), call.param("productId"));
                orders.put(orderId, order);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", order.orderId);
        data.put("sdkOrderId", order.sdkOrderId);
        data.put("productId", order.productId);
        return GameServer.Reply.ok(data);
    }

    /**
     * Delivers the order: it must be one issued here for that SDK order id, the sign must be the
     * MD5 of secret key + purchaseData + signature + developerPayload + localMoney + localCurrency
     * + timeStamp, the store's signature (Base64 of the SHA-256 of purchaseData) must match, and
     * the store's purchase must be paid (purchaseState 0) for the order's product and SDK order id.
     * A delivered order is answered again without a second delivery.
     */
    private GameServer.Reply callback(GameServer.Call call) {
        Order order = orders.get(call.param("orderId"));
        if (order == null || !order.sdkOrderId.equals(call.param("sdkOrderId"))) {
            return GameServer.Reply.fail(2001, "unknown order");
        }
        String purchaseData = call.param("purchaseData");
        String sign = md5(SECRET_KEY + purchaseData + call.param("signature") + call.param("developerPayload")
                + call.param("localMoney") + call.param("localCurrency") + call.param("timeStamp"));
        if (!sign.equals(call.param("sign"))) {
            return GameServer.Reply.fail(2002, "bad sign");
        }
        if (!sha256Base64(purchaseData).equals(call.param("signature"))) {
            return GameServer.Reply.fail(2003, "bad store signature");
        }
        JsonObject purchase = JsonParser.parseString(purchaseData).getAsJsonObject();
        if (!order.productId.equals(purchase.get("productId").getAsString())
                || !order.sdkOrderId.equals(purchase.get("developerPayload").getAsString())) {
            return GameServer.Reply.fail(2004, "purchase is not for this order");
        }
        if (purchase.get("purchaseState").getAsInt() != 0) {
            return GameServer.Reply.fail(2005, "purchase not paid");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (order) {
            data.put("firstDelivery", !order.delivered);
            order.delivered = true;
        }
        data.put("orderId", order.orderId);
        data.put("productId", order.productId);
        return GameServer.Reply.ok(data);
    }

    /** The messages given for the event sent (none for other events). */
    private GameServer.Reply messages(GameServer.Call call) {
        List<Map<String, String>> list = messages.get(call.param("eventName"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messages", list == null ? new ArrayList<>() : new ArrayList<>(list));
        return GameServer.Reply.ok(data);
    }

    private static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest("MD5", text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sha256Base64(String text) {
        return Base64.getEncoder().encodeToString(digest("SHA-256", text));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
