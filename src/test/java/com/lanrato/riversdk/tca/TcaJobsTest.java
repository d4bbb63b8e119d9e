/*
 * Runs the demo host as a game would start it, against a GameServer that serves an SDK init config
 * and a TCA config. The tests follow that config into stored settings, Unity messages, the float
 * view, dialogs and started pages. A TCA entry ties an event name, and optionally a value, to an
 * action and a stage. Stage 1 actions may run at once, and stage 2 actions wait until the role has
 * entered a server. Each triggered action is first checked through sdkInit/checkTca, whose answer
 * decides whether it runs, so limit 0, or a limit of 1 already used, stops it. Messages to the
 * game are read from UnityPlayer.MESSAGES, cleared before each test.
 */
package com.lanrato.riversdk.tca;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.riversdk.SqUtil;
import com.lanrato.riversdk.base.AbstractAction;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.Loopers;
import standin.TestDevice;
import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server config, triggers and actions (TCA) and the game buttons, from the demo as its host starts it. */
@RunWith(RobolectricTestRunner.class)
public class TcaJobsTest {
    /**
     * Checked key by key in sdkInitConfigReachesPrivacyAction. RULE_STYLE becomes the privacy
     * rule, the popup switch and text go to the privacy prefs, and CUSTOM_DIALOG goes to the
     * custom dialog prefs.
     */
    private static final String SDK_INIT = "{\"RULE_STYLE\":3,\"PROTOCOL_POPUP_SWITCH\":1,\"PROTOCOL_POPUP\":\"New terms\",\"CUSTOM_DIALOG\":2}";
    /**
     * enterServer holds per-action configs used after a server is entered; tca lists the triggers;
     * buttons gives b1 at every stage and b2 at stage 2 for the level event; pages maps open_mail
     * to the page opened after the popup. VIP club needs role level 50, above the role's 12, so
     * the float menu leaves it out.
     */
    private static final String TCA = "{\"enterServer\":{\"gameButton\":{\"result\":1},"
            + "\"appScore\":{\"title\":\"Enjoying it?\",\"content\":\"Rate us\",\"url\":\"http://127.0.0.1:18080/rate\",\"eventName\":\"level\",\"eventValue\":\"10\"},"
            + "\"sdkPopup\":{\"popups\":[{\"tcaActionId\":31,\"title\":{\"text\":\"Mail\"},\"content\":{\"text\":\"A gift waits\"}}]},"
            + "\"riverSdk\":{\"result\":1,\"sdk_state\":1,\"function_lists\":[{\"FUNCTION_NAME\":\"Support\",\"FUNCTION_OPEN\":\"webview\","
            + "\"FORWARD_LINK\":\"http://127.0.0.1:18080/support\",\"HAS_RED_POINT\":\"1\",\"FUNCTION_CONFIG_ID\":\"5\"},"
            + "{\"FUNCTION_NAME\":\"VIP club\",\"ROLE_LEVEL_LIMIT\":50}]}},"
            + "\"tca\":[{\"tcaAction\":\"gameButton\",\"tcaActionId\":21,\"eventName\":\"level\",\"eventValue\":\"10\",\"triggerPosition\":2},"
            + "{\"tcaAction\":\"appScore\",\"tcaActionId\":11,\"eventName\":\"level\",\"eventValue\":\"10\",\"triggerPosition\":2},"
            + "{\"tcaAction\":\"sdkPopup\",\"tcaActionId\":31,\"eventName\":\"open_mail\",\"triggerPosition\":2,\"limit\":1},"
            + "{\"tcaAction\":\"testOnce\",\"tcaActionId\":41,\"eventName\":\"tap\",\"triggerPosition\":1},"
            + "{\"tcaAction\":\"testOnce\",\"tcaActionId\":42,\"eventName\":\"tap_refused\",\"triggerPosition\":1,\"limit\":0}],"
            + "\"buttons\":[{\"buttonId\":\"b1\"},{\"buttonId\":\"b2\",\"stage\":2,\"eventName\":\"level\"}],"
            + "\"pages\":{\"open_mail\":\"http://127.0.0.1:18080/mail.html\"}}";
    /**
     * Role level 12 filters the float menu, and serverCode s7 becomes the enterServer request's
     * serverId.
     */
    private static final String ROLE_JSON = "{\"serverCode\":\"s7\",\"roleId\":\"r42\",\"roleName\":\"Alice\","
            + "\"roleLevel\":\"12\",\"castleLevel\":\"3\"}";

    /** A stage-1 action that may run once, added to the engine once per JVM. */
    static class OnceAction extends AbstractAction {
        /**
         * Raised on each trigger and read by the test after the loopers idle.
         */
        int runs;

        OnceAction() {
            // testOnce matches the tcaAction of triggers 41 (tap) and 42 (tap_refused).
            super("testOnce");
        }

        @Override
        public String getActionTag() {
            return "OnceAction";
        }

        @Override
        public int getTriggerType() {
            // Type 1 lets it run before any server is entered, so its test never calls
            // enterServer.
            return 1;
        }

        @Override
        public void onParams(int mode, JSONObject data, Object t) {
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public boolean isActivated() {
            return true;
        }

        @Override
        public void onTrigger(Context context, Trigger trigger) {
            runs++;
        }

        @Override
        public boolean isRepeatable() {
            // After one run, a later tap neither runs it again nor asks the server again.
            return false;
        }
    }

    /**
     * TcaManager is one shared instance across tests, so the action is kept in a static and added
     * only the first time.
     */
    private static OnceAction once;

    private GameServer server;
    private RiverSDKDemoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        // Both configs are set before start, so the activity's first requests get these bodies.
        server.setSdkInitConfig(SDK_INIT);
        server.setTcaConfig(TCA);
        server.start();
        TestDevice.addAccelerometer();
        // Cleared before the activity starts, so unity() sees only this test's messages.
        UnityPlayer.MESSAGES.clear();
        activity = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume().get();
        // Waits for the demo's sqSDKInit log line, proof that the host has called init.
        assertTrue(Loopers.idleUntil(() -> !ShadowLog.getLogsForTag(RiverSDKDemoActivity.TAG).stream()
                .filter(item -> item.msg.contains("sqSDKInit")).findAny().isEmpty(), 20000));
        SqUtil.Init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the payloads sent to the given Unity method, in send order: element 1 is the method
     * and element 2 the payload. Iterates while holding the list's monitor.
     */
    private List<String> unity(String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] message : UnityPlayer.MESSAGES) {
                if (method.equals(message[1])) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    /**
     * buttonList is a JSON string inside the message, so it is parsed a second time.
     */
    private List<String> buttonIds(String message) throws Exception {
        JSONArray list = new JSONArray(new JSONObject(message).getString("buttonList"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("buttonId"));
        }
        return ids;
    }

    /**
     * Null until the SDK adds the float view.
     */
    private View floatView() {
        return activity.findViewById(ResourceUtils.getResourceId(activity, "r1_float_view"));
    }

    private void enterServer() throws Exception {
        SqUtil.reportServerCode(ROLE_JSON);
        // Stage 2 together with the float view shows that the server entry has been processed.
        assertTrue(Loopers.idleUntil(() -> TcaManager.getInstance().getStage() == 2 && floatView() != null, 15000));
    }

    /**
     * Lets the loopers run for the given time with a condition that never holds. Used where the
     * test must show that something does not happen; the false result is ignored.
     */
    private void idle(long ms) throws InterruptedException {
        Loopers.idleUntil(() -> false, ms);
    }

    @Test
    public void sdkInitConfigReachesPrivacyAction() {
        GameServer.Call call = server.callsTo("sdkInit").get(0);
        assertEquals("1001", call.param("gameId"));
        // RULE_STYLE 3 from SDK_INIT.
        assertEquals(3, GlobalLoginDao.getInstance().getPrivacyRule(activity));
        assertEquals(1, PrefsHelper.getInt(activity, "RIVERSDK_PRIVACY_SP_STORAGE", "PREF_PROTOCOL_POPUP_SWITCH", 0));
        assertEquals("New terms", PrefsHelper.getString(activity, "RIVERSDK_PRIVACY_SP_STORAGE", "PREF_PROTOCOL_POPUP", ""));
        assertEquals(2, PrefsHelper.getInt(activity, "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE", "PREF_CUSTOM_DIALOG_RULE", 0));
    }

    @Test
    public void setGameButtonCallbackSendsTheStageButtons() throws Exception {
        // Before a server is entered the stage is 1, so only b1, which has no stage, is sent, and
        // the request asks for stage 1.
        SqUtil.setGameButtonCallback();
        assertTrue(Loopers.idleUntil(() -> !unity(SqUtil.SET_GAME_BUTTON).isEmpty(), 10000));
        assertEquals(List.of("b1"), buttonIds(unity(SqUtil.SET_GAME_BUTTON).get(0)));
        assertEquals("1", server.callsTo("gameButton/buttonList").get(0).param("stage"));
    }

    @Test
    public void enterServerConfigReachesStageTwoActions() throws Exception {
        SqUtil.setGameButtonCallback();
        assertTrue(Loopers.idleUntil(() -> !unity(SqUtil.SET_GAME_BUTTON).isEmpty(), 10000));
        enterServer();
        GameServer.Call call = server.callsTo("sdkInit/enterServer").get(0);
        assertEquals("s7", call.param("serverId"));
        // Nothing has been shown yet: the review count is 0 and the list of shown popup ids is
        // empty.
        assertEquals("0", call.param("reviewShowCount"));
        assertEquals("", call.param("shownPopupIds"));

        // float view: the function list it loads holds the entries the role's level allows, then the game helper;
        // the red point of an entry shows on the icon until the entry is opened
        assertTrue(Loopers.idleUntil(() -> floatView().isActivated() && !server.callsTo("river_sdk/execute").isEmpty(), 10000));
        assertEquals("get_sdk_param", server.callsTo("river_sdk/execute").get(0).param("action"));
        floatView().performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Two rows: Support with a bullet for its red point, then Game helper. VIP club is dropped
        // by its level limit.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Support •", items.getAdapter().getItem(0));
        assertEquals("Game helper", items.getAdapter().getItem(1));
        // Opening Support clears the icon's red point.
        items.performItemClick(null, 0, 0);
        assertFalse(floatView().isActivated());

        // game button V2: the list of stage 2 for the recorded "level" event
        assertTrue(Loopers.idleUntil(() -> unity(SqUtil.SET_GAME_BUTTON).size() >= 2, 10000));
        List<String> sent = unity(SqUtil.SET_GAME_BUTTON);
        assertEquals(List.of("b1", "b2"), buttonIds(sent.get(sent.size() - 1)));
        // the V2 request carries the event; the first version's stage 2 request, sent alongside, has none
        assertTrue(server.callsTo("gameButton/buttonList").stream().anyMatch(list -> "level".equals(list.param("events"))));
    }

    @Test
    public void trackedEventRunsItsActionsAfterTheServerCheck() throws Exception {
        SqUtil.setGameButtonCallback();
        SqUtil.trackGameEvent("game", "level", "10");
        // The level 10 triggers are stage 2, so before a server is entered no check reaches the
        // server.
        idle(1500);
        assertTrue("stage-2 triggers wait for the server", server.callsTo("sdkInit/checkTca").isEmpty());

        enterServer();
        int buttonsBefore = unity(SqUtil.SET_GAME_BUTTON).size();
        // Value 5 differs from the triggers' 10, so nothing is checked.
        SqUtil.trackGameEvent("game", "level", "5");
        idle(1500);
        assertTrue("the value must match", server.callsTo("sdkInit/checkTca").isEmpty());

        // The matching value runs appScore, which shows the review dialog with the config's
        // content and raises reviewShowCount to 1. gameButton sends two more button lists.
        SqUtil.trackGameEvent("game", "level", "10");
        assertTrue(Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate us", ((TextView) review.findViewById(android.R.id.message)).getText().toString());
        assertEquals("1", GameReviewManager.getInstance().getSDKReviewConfigParams().getString("reviewShowCount"));
        review.dismiss();
        assertTrue(Loopers.idleUntil(() -> unity(SqUtil.SET_GAME_BUTTON).size() >= buttonsBefore + 2, 10000));
        GameServer.Call check = server.callsTo("sdkInit/checkTca").get(0);
        // The check carries the event value that matched.
        assertEquals("10", check.param("eventValue"));

        // the popup may run once for this user: the second check is refused
        SqUtil.trackGameEvent("game", "open_mail", "");
        // open_mail runs the sdkPopup action 31, shown as a CustomDialog with the popup's title.
        assertTrue(Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 10000));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Mail", ((TextView) popup.findViewById(ResourceUtils.getResourceId(activity, "tv_title"))).getText().toString());
        popup.dismiss();
        Intent[] started = new Intent[1];
        // Dismissing the popup opens the open_mail page from pages, with a uid parameter added.
        assertTrue(Loopers.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 20000));
        Intent page = started[0];
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").startsWith("http://127.0.0.1:18080/mail.html?uid="));
        SqUtil.trackGameEvent("game", "open_mail", "");
        // Waiting for the fifth check proves the repeat reached the server. The latest dialog is
        // still the first popup, so the refused check showed nothing.
        assertTrue(Loopers.idleUntil(() -> server.callsTo("sdkInit/checkTca").size() == 5, 10000));
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() == popup);
    }

    @Test
    public void actionThatIsNotRepeatableRunsOnce() throws Exception {
        // Added only on the first run in this JVM.
        if (once == null) {
            once = new OnceAction();
            TcaManager.getInstance().addAction(once);
        }
        // Limit 0: the server is asked, refuses, and runs stays 0.
        SqUtil.trackGameEvent("game", "tap_refused", "");
        assertTrue(Loopers.idleUntil(() -> server.callsTo("sdkInit/checkTca").size() == 1, 10000));
        idle(300);
        assertEquals(0, once.runs);

        SqUtil.trackGameEvent("game", "tap", "");
        assertTrue(Loopers.idleUntil(() -> once.runs == 1, 10000));
        // A second tap of a non-repeatable action that already ran once.
        SqUtil.trackGameEvent("game", "tap", "");
        idle(1000);
        assertEquals(1, once.runs);
        // Only the refused tap and the first tap were checked.
        assertEquals(2, server.callsTo("sdkInit/checkTca").size());
    }
}
