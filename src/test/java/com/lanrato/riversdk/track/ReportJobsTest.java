/*
 * Robolectric tests that start the demo activity and check what its reporting and tracking calls
 * send to a local GameServer on port 18080. Every test begins from the same setUp state. The
 * server is running, an install referrer and an accelerometer are present, the demo activity is
 * resumed, and the sdk_init track call has already arrived, so each call under test meets an
 * initialised SDK. Server requests arrive asynchronously. The helpers therefore poll the looper
 * until a recorded call appears, then pick the latest matching one. warnings() reads the
 * GameRoleReporter WARN log to see when a report was refused.
 */
package com.lanrato.riversdk.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.riversdk.SqUtil;
import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.device.DeviceInfoReporter;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.web.LoginLinkProvider;
import com.lanrato.riversdk.web.WebViewLauncher;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import standin.Loopers;
import standin.TestDevice;
import standin.attribution.InstallAttributionService;
import standin.firebase.FirebaseService;
import standin.server.GameServer;
import standin.social.SocialNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reporting and tracking jobs, started from the demo as its host starts it. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Role payload for reportServerCode: its serverCode arrives as the add_server serverId
     * parameter, and unlike the later payload without serverCode it carries a vipLevel.
     */
    private static final String ROLE_JSON = "{\"serverCode\":\"s7\",\"roleId\":\"r42\",\"roleName\":\"Alice\","
            + "\"roleLevel\":\"12\",\"castleLevel\":\"3\",\"vipLevel\":\"2\"}";

    private GameServer server;
    private ActivityController<RiverSDKDemoActivity> controller;
    private RiverSDKDemoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        server.start();
        // Set before the activity is built so attribution sees it; the conversion test expects
        // media_source "ads" and campaign "spring" to come from this string.
        InstallAttributionService.setInstallReferrer("utm_source=ads&utm_campaign=spring");
        // Added before creation so the device report made during start-up names "Accelerometer" as
        // its sensor.
        TestDevice.addAccelerometer();
        controller = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume();
        activity = controller.get();
        // Blocks each test until init has reached the server (up to 15 s), so no test races SDK
        // start-up.
        assertNotNull(await(() -> track("sdk_init")));
        SqUtil.Init(controller.get());
    }

    @After
    public void tearDown() {
        // The referrer is static state; clearing it keeps it from leaking into the next test's
        // start-up.
        InstallAttributionService.setInstallReferrer(null);
        server.stop();
    }

    /**
     * Idles the main looper until the supplier yields non-null or 15000 ms pass, then asks once
     * more; on timeout it returns null and the caller's assertion fails.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        Loopers.idleUntil(() -> value.get() != null, 15000);
        return value.get();
    }

    /**
     * Latest recorded call to the path, or null while none has arrived, which is what await needs
     * to keep polling.
     */
    private GameServer.Call last(String path) {
        List<GameServer.Call> calls = server.callsTo(path);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Scans every call to the path and keeps the last one whose parameter equals value; value must
     * be non-null, while a missing parameter just fails to match.
     */
    private GameServer.Call lastWith(String path, String name, String value) {
        GameServer.Call found = null;
        for (GameServer.Call call : server.callsTo(path)) {
            if (value.equals(call.param(name))) {
                found = call;
            }
        }
        return found;
    }

    /**
     * Latest sdk/track call for one event name, used wherever an event is tracked besides its own
     * endpoint.
     */
    private GameServer.Call track(String eventName) {
        return lastWith("sdk/track", "eventName", eventName);
    }

    /**
     * Only WARN entries of the GameRoleReporter tag count; tests expect none for accepted reports
     * and one for a refused character.
     */
    private static List<ShadowLog.LogItem> warnings() {
        return ShadowLog.getLogsForTag("GameRoleReporter").stream().filter(l -> l.type == Log.WARN).collect(Collectors.toList());
    }

    @Test
    public void reportServerCodeReachesServerTrackingAndCurrentRole() throws Exception {
        SqUtil.reportServerCode(ROLE_JSON);
        GameServer.Call call = await(() -> last("add_server"));
        assertEquals("s7", call.param("serverId"));
        assertEquals("r42", call.param("roleId"));
        assertEquals("Alice", call.param("roleName"));
        assertEquals("3", call.param("castleLevel"));
        assertEquals("2", call.param("vipLevel"));
        assertEquals("", call.param("diamonds"));
        // Sign is the digest of userId + roleId + serverId + timeStamp + the key string, e.g.
        // "r42" then "s7" give the "r42s7" in the middle.
        assertEquals(CryptoUtil.digest(call.param("userId") + "r42s7" + call.param("timeStamp") + "demo-secret-key"), call.param("sign"));
        GameServer.Call tracked = await(() -> track("finish_add_server"));
        assertTrue(tracked.param("data"), tracked.param("data").contains("\"serverId\":\"s7\""));
        assertEquals("s7", AccountStore.getInstance().getServerId());
        assertEquals("Alice", AccountStore.getInstance().getRoleName());
        // The same report also enters the server, so enterServer must carry the role id too.
        assertEquals("r42", await(() -> last("sdkInit/enterServer")).param("roleId"));

        // A payload without serverCode; after a fixed second of idling the count of add_server
        // calls must still be 1 and no warning logged, so it is dropped silently.
        SqUtil.reportServerCode("{\"roleId\":\"r43\",\"roleName\":\"Bob\",\"roleLevel\":\"1\",\"castleLevel\":\"1\"}");
        // A condition that is never true makes idleUntil simply run the looper for the whole 1000
        // ms.
        Loopers.idleUntil(() -> false, 1000);
        assertEquals(1, server.callsTo("add_server").size());
        assertTrue(warnings().isEmpty());
    }

    @Test
    public void deprecatedServerCodeOverloadsReachTheSameReport() throws Exception {
        // The two-argument overload sends only the server id; the four-argument one adds productId
        // and ppl, both checked below.
        RiverSDKApi.getInstance().sqSDKReportServerCode(activity, "s8");
        assertNotNull(await(() -> lastWith("add_server", "serverId", "s8")));
        RiverSDKApi.getInstance().sqSDKReportServerCode(activity, "s9", "1001", "ppl-x");
        GameServer.Call call = await(() -> lastWith("add_server", "serverId", "s9"));
        assertEquals("ppl-x", call.param("ppl"));
        assertEquals("1001", call.param("productId"));
        // The s8 report also tracked finish_add_server, so the wait holds out for a tracked call
        // whose data names s9.
        assertNotNull(await(() -> {
            GameServer.Call tracked = track("finish_add_server");
            return tracked != null && tracked.param("data").contains("s9") ? tracked : null;
        }));
        Loopers.idleUntil(() -> false, 500);
        assertTrue(warnings().isEmpty());
    }

    @Test
    public void createCharacterReachesServerWhichRefusesTheSameRoleTwice() throws Exception {
        // The first create_character call is accepted; repeating the same server, role and name
        // brings the "character already created" warning.
        RiverSDKApi.getInstance().sqSDKReportCreateCharacterCode(activity, "s7", "r50", "Carol");
        GameServer.Call call = await(() -> last("create_character"));
        assertEquals("Carol", call.param("roleName"));
        assertEquals("r50", call.param("roleId"));
        RiverSDKApi.getInstance().sqSDKReportCreateCharacterCode(activity, "s7", "r50", "Carol");
        assertNotNull(await(() -> warnings().isEmpty() ? null : warnings().get(0)));
        assertTrue(warnings().get(0).msg, warnings().get(0).msg.contains("character already created"));
    }

    @Test
    public void gameEventsReachTheServer() throws Exception {
        // Arguments are type, name, value: the track call's eventName is "level", its eventType
        // "level_up" and its eventValue "12".
        SqUtil.trackGameEvent("level_up", "level", "12");
        GameServer.Call call = await(() -> track("level"));
        assertEquals("level_up", call.param("eventType"));
        assertEquals("12", call.param("eventValue"));

        // The JSON eventName becomes the eventType, while the key inside eventValues becomes the
        // tracked eventName and its value the eventValue.
        SqUtil.appsflyerUpLoad("{\"eventName\":\"af_purchase\",\"eventValues\":{\"af_revenue\":\"9.99\"}}");
        call = await(() -> track("af_revenue"));
        assertEquals("af_purchase", call.param("eventType"));
        assertEquals("9.99", call.param("eventValue"));
    }

    @Test
    public void facebookAndGoogleEventsGoThroughTheirServices() throws Exception {
        RiverSDKApi.getInstance().sqSDKReportFacebookEvent(activity, "fb_mobile_purchase", 4.99, "gems");
        // Latest event the facebook SocialNetwork logged; valueToSum is recorded as the string
        // "4.99".
        Map<String, String> logged = SocialNetwork.of("facebook").getLoggedEvents().get(SocialNetwork.of("facebook").getLoggedEvents().size() - 1);
        assertEquals("fb_mobile_purchase", logged.get("eventName"));
        assertEquals("4.99", logged.get("valueToSum"));
        assertEquals("gems", logged.get("fb_content"));
        GameServer.Call call = await(() -> track("fb_mobile_purchase"));
        assertEquals("facebook", call.param("eventType"));

        RiverSDKApi.getInstance().sqSDKReportGoogleEvent(activity, "tutorial_done", "step3");
        // Firebase events are read the same way, latest last, with name and value fields.
        List<Map<String, String>> events = FirebaseService.getLoggedEvents();
        assertEquals("tutorial_done", events.get(events.size() - 1).get("name"));
        assertEquals("step3", events.get(events.size() - 1).get("value"));
        call = await(() -> track("tutorial_done"));
        assertEquals("google", call.param("eventType"));
        assertTrue(call.param("data"), call.param("data").contains("step3"));
    }

    @Test
    public void conversionDataReachesTheAdChannelCallbackAndTheNextLoginSuccess() throws Exception {
        final Map<String, String> login = new HashMap<>();
        // Anonymous login must answer code 1 before the SDK is initialised again.
        RiverSDKApi.getInstance().sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, (code, params) -> login.put("code", String.valueOf(code)));
        assertEquals("1", await(() -> login.get("code")));
        // Clearing these statics makes Init run its full start again, now after a login, so
        // conversion data is fetched and logged under the demo tag.
        SqUtil.isCreate = false;
        SqUtil.riverSDKApi = null;
        SqUtil.Init(activity);
        assertNotNull(await(() -> ShadowLog.getLogsForTag(RiverSDKDemoActivity.TAG).stream()
                .filter(l -> l.msg.contains("\"media_source\":\"ads\"")).findAny().orElse(null)));
        // Cleared so the search below only sees messages sent by the auto login.
        UnityPlayer.MESSAGES.clear();
        SqUtil.sqSDKAutoLogin();
        // Each message is an array whose index 1 is compared with LOGIN_SUCCESS and whose index 2
        // holds the JSON payload.
        String[] success = await(() -> UnityPlayer.MESSAGES.stream().filter(m -> m[1].equals(SqUtil.LOGIN_SUCCESS)).findAny().orElse(null));
        // The channel field is itself a JSON string, so it is parsed a second time.
        JSONObject channel = new JSONObject(new JSONObject(success[2]).getString("channel"));
        assertEquals(success[2], "ads", channel.optString("media_source"));
        assertEquals("spring", channel.getString("campaign"));
        assertEquals("Non-organic", channel.getString("af_status"));
    }

    @Test
    public void gameVersionLanguageAndOrientationAreUsed() throws Exception {
        // A game version set once is attached to later tracked events.
        RiverSDKApi.getInstance().sqSDKSetGameVersion("2.3.1");
        SqUtil.trackGameEvent("stage", "stage_clear", "4");
        assertEquals("2.3.1", await(() -> track("stage_clear")).param("gameVersion"));

        // Language code 2 gives zone "ko" and a forward link with language=ko; code 0 falls back
        // to the global config's language.
        RiverSDKApi.getInstance().sqSDKSetLocalLanguage(activity, 2);
        Map<String, String> page = LoginLinkProvider.floatMenuParams(activity, new Bundle());
        assertEquals("ko", page.get("zone"));
        assertTrue(page.get("forward"), page.get("forward").contains("language=ko"));
        RiverSDKApi.getInstance().sqSDKSetLocalLanguage(activity, 0);
        assertEquals(GlobalConfigHolder.getInstance().getLanguage(), LoginLinkProvider.floatMenuParams(activity, new Bundle()).get("zone"));

        // Orientation 2 must reach the started WebViewActivity as SENSOR_PORTRAIT, and 3 the
        // Google login page as SENSOR; each page is rebuilt from the intent it was started with.
        RiverSDKApi.getInstance().setScreenOrientation(2);
        WebViewLauncher.openUrl(activity, "http://127.0.0.1:18080/page.html");
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewActivity.class, started).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, web.getRequestedOrientation());
        RiverSDKApi.getInstance().setScreenOrientation(3);
        RiverSDKApi.getInstance().sqSDKPlatformLogin(activity, UserType.GOOGLE_TYPE, (code, params) -> { });
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, Robolectric.buildActivity(GoogleActivity.class, google).create().get().getRequestedOrientation());
    }

    @Test
    public void lifecycleKeepsTheNewIntentForDeepLinksAndTheActivityInFront() throws Exception {
        // newIntent replaces the activity's intent, so getIntent() below already holds the deep
        // link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pnckkr://open?page=shop")));
        final Map<String, String> link = new HashMap<>();
        RiverSDKApi.getInstance().sqSDKGetDeepLinkData(activity, activity.getIntent(), (code, params) -> link.put(String.valueOf(code), params.get("deepLink")));
        // An intent without data answers code 0 with the message "no deep link" instead of a
        // deepLink value.
        RiverSDKApi.getInstance().sqSDKGetDeepLinkData(activity, new Intent(), (code, params) -> link.put(String.valueOf(code), params.get("msg")));
        assertEquals("pnckkr://open?page=shop", link.get("1"));
        assertEquals("no deep link", link.get("0"));

        // A set-up WebViewActivity becomes the current activity; pausing and resuming the demo
        // must make it current again.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.URL, "http://127.0.0.1:18080/")).setup().get();
        assertEquals(web, RiverSDKApplicationProxy.getCurrentActivity());
        controller.pause().resume();
        assertEquals(activity, RiverSDKApplicationProxy.getCurrentActivity());
    }

    @Test
    public void firebaseTokenAndExitAnswerTheirCallbacks() throws Exception {
        final Map<String, String> token = new HashMap<>();
        RiverSDKApi.getInstance().sqSDKGetFirebaseToken(activity, (code, params) -> token.put(String.valueOf(code), params.get("fcmToken")));
        // The token is awaited under code 1 and must contain a colon.
        assertTrue(await(() -> token.get("1")).contains(":"));

        final Map<String, String> exit = new HashMap<>();
        RiverSDKApi.getInstance().sqSDKExitGame(activity, (code, params) -> exit.put(String.valueOf(code), params.get("msg")));
        assertEquals("exit", await(() -> exit.get("1")));
        // Exit answers code 1 with "exit" and finishes the demo activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceReportIsSignedAndSentAtMostOncePer12Hours() throws Exception {
        // This report was made during setUp; no call here triggers it.
        GameServer.Call call = await(() -> last("hardware/report"));
        assertEquals("1001", call.param("gameId"));
        // Its sign digests gameId + key + timeStamp, a different order from the add_server sign.
        assertEquals(CryptoUtil.digest("1001demo-secret-key" + call.param("timeStamp")), call.param("sign"));
        // The nonce is Base64 of 32 lowercase hex characters.
        assertTrue(new String(Base64.decode(call.param("nonce"), Base64.DEFAULT)).matches("[0-9a-f]{32}"));
        assertEquals("Accelerometer", call.param("deviceSensor"));
        // The integrity token must have three dot-separated parts.
        assertTrue(call.param("integrityToken").split("\\.").length == 3);
        assertTrue(!call.param("firebaseInstanceId").isEmpty() && !"unknown".equals(call.param("firebaseInstanceId")));

        Context context = activity.getApplicationContext();
        String storage = "RIVERSDK_DEVICE_REPORT_SP_STORAGE";
        String key = "LAST_TIME_REPORT_DEVICE_INFORMATION";
        // Waits until the report time is stored, because the 12-hour limit only holds once it is.
        Loopers.idleUntil(() -> PrefsHelper.getLong(context, storage, key, 0L) > 0, 5000);
        int sent = server.callsTo("hardware/report").size();
        // A second report at once must send nothing; 1.5 s of idling gives it time to show up if
        // it did.
        DeviceInfoReporter.getInstance().reportAsync(context, server.getBaseUrl() + "hardware/report");
        Loopers.idleUntil(() -> false, 1500);
        assertEquals(sent, server.callsTo("hardware/report").size());

        // 12 hours on, a device without sensors reports too, with a nonce of its own
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Removing the only sensor must leave deviceSensor empty in the next report.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        // Exactly 12 hours ago must already count as due, so this report goes out.
        PrefsHelper.putLong(context, storage, key, System.currentTimeMillis() - 12 * 60 * 60 * 1000L);
        DeviceInfoReporter.getInstance().reportAsync(context, server.getBaseUrl() + "hardware/report");
        assertTrue(Loopers.idleUntil(() -> server.callsTo("hardware/report").size() == sent + 1, 15000));
        assertEquals("", last("hardware/report").param("deviceSensor"));
        // Each report draws a fresh nonce.
        assertNotEquals(call.param("nonce"), last("hardware/report").param("nonce"));
    }
}
