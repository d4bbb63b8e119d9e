/*
 * Drives the demo's Unity-facing purchase calls end to end under Robolectric. Each test starts a
 * local game server, sets up the shared billing store and initialises the SDK on a new demo
 * activity. It then calls SqUtil and idles loopers until a Unity message, a server call or a
 * dialog appears. Results are checked from three sides: the method and JSON Unity received, the
 * parameters the server recorded on the order and delivery routes, and the purchases the store
 * still holds unconsumed. Setup waits for the pending-purchase sync log line, and tearDown stops
 * the server and clears the store's buyer.
 */
package com.lanrato.riversdk.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.riversdk.SqUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Loopers;
import standin.TestDevice;
import standin.billing.BillingStore;
import standin.server.GameServer;
import standin.server.PurchaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase and product-detail jobs from the demo's Unity calls, against the server and store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    /**
     * Route that gets an order before the store flow. The tests show one call per recharge even
     * when the purchase ends unpaid.
     */
    private static final String SUBMIT = "google_play/submitAsync";
    /**
     * Delivery route, called only for a paid purchase. Its calls carry the order's sdkOrderId, the
     * store order id, the price, the currency and a sign.
     */
    private static final String CALLBACK = "google_play/callbackAsync";

    private GameServer server;
    private RiverSDKDemoActivity activity;
    /**
     * The store is a singleton shared by all tests, so setUp resets it and tearDown clears its
     * buyer.
     */
    private final BillingStore store = BillingStore.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        server.start();
        TestDevice.addAccelerometer();
        UnityPlayer.MESSAGES.clear();
        store.reset();
        // Prices are in micros: productDetailsOfTheStore expects 990000 to show as "USD 0.99" and
        // 4490000 as "EUR 4.49".
        store.addProduct("gem_100", "100 gems", "USD", 990000);
        store.addProduct("gem_500", "500 gems", "EUR", 4490000);
        // Two purchaseMsgs triggers, one on pay_done and one on level_up.
        // purchaseMessagesShowWhatTheServerSends fires both events.
        server.setTcaConfig("{\"tca\":[" + trigger("1", "pay_done") + "," + trigger("2", "level_up") + "]}");
        LogHelper.saveLogMode(RuntimeEnvironment.getApplication(), 1);
        activity = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume().get();
        // SqUtil's static state outlives each test's activity, so the flag is cleared before Init
        // runs again.
        SqUtil.isCreate = false;
        SqUtil.Init(activity);
        // the purchase business is ready once init's sync of pending purchases ran
        assertTrue(Loopers.idleUntil(() -> logged("PurchaseSyncManager", "syncPurchases"), 20000));
    }

    @After
    public void tearDown() {
        store.setBuyer(null);
        server.stop();
    }

    private static String trigger(String id, String eventName) {
        return "{\"tcaAction\":\"purchaseMsgs\",\"tcaActionId\":\"" + id + "\",\"eventType\":\"\",\"eventName\":\""
                + eventName + "\",\"eventValue\":\"\",\"triggerPosition\":1}";
    }

    /**
     * Returns true if any captured log line for the tag begins with the given text. Used to tell
     * when init's purchase sync has run.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the JSON that requestSDKRcharge takes. Only the product and role vary, and cpOrderId
     * is always cp-7 with remark note, which the assertions rely on.
     */
    private static String recharge(String productId, String roleId) {
        return "{\"roleId\":\"" + roleId + "\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\","
                + "\"productId\":\"" + productId + "\",\"cpOrderId\":\"cp-7\",\"remark\":\"note\"}";
    }

    /** The first message Unity got, as {method, json}; waits for it. */
    private static String[] unityMessage() throws Exception {
        // Fails the test if no message arrives within ten seconds. It reads index 0 only, so
        // callers clear MESSAGES before expecting a second message.
        assertTrue(Loopers.idleUntil(() -> !UnityPlayer.MESSAGES.isEmpty(), 10000));
        // Each entry keeps the Unity method at index 1 and its JSON at index 2.
        String[] message = UnityPlayer.MESSAGES.get(0);
        return new String[]{message[1], message[2]};
    }

    @Test
    public void rechargeEndsUnpaidAtTheStore() throws Exception {
        SqUtil.requestSDKRcharge(recharge("gem_100", "r1"));

        String[] message = unityMessage();
        assertEquals(SqUtil.RECHAGE_FAIL, message[0]);
        JSONObject params = new JSONObject(message[1]);
        assertEquals("gem_100", params.getString("productId"));
        assertEquals("cp-7", params.getString("cpOrderId"));
        assertEquals("store", params.getString("purchaseStep"));
        // No buyer is set, so the store returns the purchase unpaid and the error code is the
        // store's not-paid result.
        assertEquals(String.valueOf(BillingStore.RESULT_NOT_PAID), params.getString("errorCode"));
        List<GameServer.Call> submits = server.callsTo(SUBMIT);
        assertEquals(1, submits.size());
        // The sdkOrderId reported to Unity is the one the order request sent, which ties the
        // failure to that order.
        assertEquals(params.getString("sdkOrderId"), submits.get(0).param("sdkOrderId"));
        assertEquals("990000", submits.get(0).param("localMoney"));
        // An unpaid purchase is never delivered and leaves nothing unconsumed in the store.
        assertTrue(server.callsTo(CALLBACK).isEmpty());
        assertTrue(store.queryUnconsumedPurchases().isEmpty());
    }

    @Test
    public void paidRechargeIsDeliveredWithItsSignAndConsumed() throws Exception {
        // The buyer marks each launched purchase paid at once, acting like a user who completes
        // payment.
        store.setBuyer(purchase -> store.markPaid(purchase.getPurchaseToken()));

        SqUtil.requestSDKRcharge(recharge("gem_500", "r2"));

        String[] message = unityMessage();
        assertEquals(message[1], SqUtil.RECHAGE_SUCCESS, message[0]);
        JSONObject params = new JSONObject(message[1]);
        assertEquals("gem_500", params.getString("productId"));
        assertEquals("note", params.getString("remark"));
        GameServer.Call submit = server.callsTo(SUBMIT).get(0);
        GameServer.Call deliver = server.callsTo(CALLBACK).get(0);
        assertEquals(submit.param("sdkOrderId"), deliver.param("sdkOrderId"));
        // The delivery repeats the order id both as sdkOrderId and as developerPayload.
        assertEquals(submit.param("sdkOrderId"), deliver.param("developerPayload"));
        assertTrue(deliver.param("orderId").startsWith("GP"));
        assertEquals("4490000", deliver.param("localMoney"));
        assertEquals("EUR", deliver.param("localCurrency"));
        // Only the length of the sign is checked, not its value.
        assertEquals(32, deliver.param("sign").length());
        assertFalse(deliver.param("timeStamp").isEmpty());
        assertTrue(store.queryUnconsumedPurchases().isEmpty());
    }

    @Test
    public void userCancelAtTheStoreGivesRechargeCancel() throws Exception {
        store.cancelNextPurchase();

        SqUtil.requestSDKRcharge(recharge("gem_100", "r3"));

        String[] message = unityMessage();
        assertEquals(SqUtil.RECHAGE_CANCEL, message[0]);
        assertEquals("user canceled", new JSONObject(message[1]).getString("msg"));
    }

    @Test
    public void rechargeWithoutRoleIdStartsNothing() throws Exception {
        // The roleId key is missing here, unlike orderIdFailures, where an empty roleId still
        // reaches the server and is refused there.
        SqUtil.requestSDKRcharge("{\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"productId\":\"gem_100\",\"cpOrderId\":\"c\"}");

        // Waits the full 1.5 seconds and expects nothing, so no Unity message and no order request
        // come from this call.
        assertFalse(Loopers.idleUntil(() -> !UnityPlayer.MESSAGES.isEmpty(), 1500));
        assertTrue(server.callsTo(SUBMIT).isEmpty());
    }

    @Test
    public void deprecatedOverloadsReachTheSameFlow() throws Exception {
        store.setBuyer(purchase -> store.markPaid(purchase.getPurchaseToken()));
        final List<String> results = new ArrayList<>();
        RiverSDKApi api = RiverSDKApi.getInstance();
        api.sqSDKInAppPurchase(activity, "r4", "Ann", "3", "s1", "gem_100", "cp-a", "x",
                (code, params) -> results.add(code + " " + params.get("productId")));
        api.sqSDKInAppPurchase(activity, "r4", "Ann", "3", "s1", "gem_500", "cp-b", "x", 2,
                (code, params) -> results.add(code + " " + params.get("productId")));
        api.sqSDKInAppPurchase(activity, "r4", "Ann", "3", "s1", "gem_100", "cp-c", "cpp", "x", 1,
                (code, params) -> results.add(code + " " + params.get("cpProductId")));

        assertTrue(Loopers.idleUntil(() -> results.size() == 3, 10000));
        // The three purchases may finish in any order, hence containsAll. Code 1 marks success,
        // and the last overload reports its cpProductId, cpp, instead of the store product.
        assertTrue(results.toString(), results.containsAll(Arrays.asList("1 gem_100", "1 gem_500", "1 cpp")));
        assertEquals(3, server.callsTo(CALLBACK).size());
    }

    @Test
    public void orderIdFailures() throws Exception {
        // a product the store does not sell asks the server nothing
        SqUtil.requestSDKRcharge(recharge("gem_999", "r5"));
        String[] message = unityMessage();
        assertEquals(SqUtil.RECHAGE_FAIL, message[0]);
        assertEquals("order", new JSONObject(message[1]).getString("purchaseStep"));
        assertTrue(server.callsTo(SUBMIT).isEmpty());

        // a refusal (empty roleId) is not retried
        UnityPlayer.MESSAGES.clear();
        // An empty roleId is sent to the server and refused there, which brings the total order
        // requests to one.
        SqUtil.requestSDKRcharge(recharge("gem_100", ""));
        message = unityMessage();
        assertEquals(SqUtil.RECHAGE_FAIL, message[0]);
        assertEquals("missing roleId", new JSONObject(message[1]).getString("msg"));
        assertEquals(1, server.callsTo(SUBMIT).size());

        // transport errors are retried: four requests, one failure for the game
        UnityPlayer.MESSAGES.clear();
        // From here every order request throws, which counts as a transport error and is retried.
        server.handle(SUBMIT, call -> {
            throw new IllegalStateException("down");
        });
        SqUtil.requestSDKRcharge(recharge("gem_100", "r5"));
        message = unityMessage();
        assertEquals(SqUtil.RECHAGE_FAIL, message[0]);
        // Five in all: the one refused earlier plus four attempts for this recharge, with only one
        // failure reported to Unity.
        assertTrue(Loopers.idleUntil(() -> server.callsTo(SUBMIT).size() == 5, 5000));
        // Expects no second Unity message and no sixth request within a second, so the retries
        // have stopped.
        assertFalse(Loopers.idleUntil(() -> UnityPlayer.MESSAGES.size() > 1 || server.callsTo(SUBMIT).size() > 5, 1000));
    }

    @Test
    public void pendingPurchasePaidLaterIsDeliveredByTheNextInit() throws Exception {
        final List<BillingStore.Purchase> launched = new ArrayList<>();
        // The buyer records purchases without paying, so the recharge first fails and the purchase
        // can be marked paid afterwards.
        store.setBuyer(launched::add);
        SqUtil.requestSDKRcharge(recharge("gem_500", "r6"));
        assertEquals(SqUtil.RECHAGE_FAIL, unityMessage()[0]);
        store.markPaid(launched.get(0).getPurchaseToken());
        assertEquals(1, store.queryUnconsumedPurchases().size());

        // A second init runs the pending-purchase sync again, which delivers and consumes the
        // purchase that is now paid.
        RiverSDKApi.getInstance().sqSDKInit(activity, null);

        assertTrue(Loopers.idleUntil(() -> store.queryUnconsumedPurchases().isEmpty(), 10000));
        GameServer.Call deliver = server.callsTo(CALLBACK).get(0);
        // the order kept at purchase time, not a bare one rebuilt from the store purchase
        assertEquals(server.callsTo(SUBMIT).get(0).param("sdkOrderId"), deliver.param("sdkOrderId"));
        assertNotEquals("", deliver.param("orderId"));
        // The delivery carries role r6 from the original recharge, showing that the order saved at
        // purchase time was used.
        assertEquals("r6", deliver.param("roleId"));
        // The only Unity message is the earlier failure, so a delivery during sync sends nothing
        // to Unity.
        assertEquals(1, UnityPlayer.MESSAGES.size());
    }

    @Test
    public void productDetailsOfTheStore() throws Exception {
        SqUtil.requireItemPrice("[\"gem_100\",\"gem_999\",\"gem_500\"]");
        String[] message = unityMessage();
        assertEquals(SqUtil.REQUIRE_ITEM_PRICE_SUCCESS, message[0]);
        JSONObject prices = new JSONObject(message[1]);
        assertEquals("USD 0.99", prices.getString("gem_100"));
        assertEquals("EUR 4.49", prices.getString("gem_500"));
        // gem_999 is not in the store, so it is left out and only two prices come back.
        assertEquals(2, prices.length());

        UnityPlayer.MESSAGES.clear();
        SqUtil.requireSubItemPrice("[\"gem_999\"]");
        // A request that names only an unsold product reports failure rather than an empty result.
        assertEquals(SqUtil.REQUIRE_ITEM_PRICE_FAIL, unityMessage()[0]);
    }

    @Test
    public void purchaseMessagesShowWhatTheServerSends() throws Exception {
        PurchaseRoutes.of(server).addMessage("pay_done", "Thanks", "Gems are on the way");
        // Two messages for the same event are shown one after another, and the second appears only
        // after the first is confirmed.
        PurchaseRoutes.of(server).addMessage("pay_done", "Bonus", "A gift waits in your mailbox");

        SqUtil.trackGameEvent("game", "pay_done", "1");

        assertTrue(Loopers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks", shadowOf(first).getTitle().toString());
        assertEquals("Gems are on the way", shadowOf(first).getMessage().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Loopers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first, 2000));
        assertEquals("Bonus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // a triggered event the server has no message for shows nothing
        ShadowAlertDialog.reset();
        SqUtil.trackGameEvent("game", "level_up", "1");
        // The message list is requested once per triggered event, so the second call is the
        // level_up one.
        assertTrue(Loopers.idleUntil(() -> server.callsTo("purchase_msgs/list").size() == 2, 5000));
        assertEquals("level_up", server.callsTo("purchase_msgs/list").get(1).param("eventName"));
        // Idles 300 ms whatever the result, so a late dialog would have time to appear before the
        // null check.
        Loopers.idleUntil(() -> false, 300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
