/*
 * Robolectric tests that drive the demo activity's login, switch, bind and privacy flows against a
 * local GameServer. Each test checks the outcome through the SDK callbacks, the Unity messages
 * recorded in UnityPlayer.MESSAGES, shown dialogs and toasts, saved preferences and the requests
 * the server recorded. setUp starts a new server, clears the Unity messages, builds the activity
 * and waits for the demo's init log; tearDown stops the server. Every wait polls a condition with
 * Loopers.idleUntil under a timeout. Tests that change the default locale, config or the chosen
 * login manager restore them in finally blocks.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.global.login.view.GlobalLoginView;
import com.lanrato.riversdk.global.login.view.KoreaPrivacyLoginDialog;
import com.lanrato.riversdk.global.login.view.KoreaWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.privacy.PrivacyProcesser;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.view.AgeVerifyDialog;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import standin.Loopers;
import standin.TestDevice;
import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login and account jobs, from the demo's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Replaced in setUp, and once inside a test, so callsTo counts requests made to the current
     * instance.
     */
    private GameServer server;
    private RiverSDKDemoActivity activity;
    /**
     * The same singleton in every test; its login state carries over from earlier calls within a
     * test.
     */
    private final RiverSDKApi api = RiverSDKApi.getInstance();

    /** Records one answer of the SDK. */
    static final class Answer implements SDKCallback {
        /**
         * Volatile because onResult may run on another thread while await polls on the test
         * thread.
         */
        volatile Integer code;
        volatile Map<String, String> params;

        @Override
        public void onResult(int c, Map<String, String> p) {
            // params is written before code, so once await sees a code the matching params are
            // visible too.
            params = p;
            code = c;
        }

        Answer await() throws InterruptedException {
            // Waits up to 10 seconds and fails with "no answer" when no result arrives.
            assertTrue("no answer", Loopers.idleUntil(() -> code != null, 10000));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        server.start();
        TestDevice.addAccelerometer();
        // The list is static, so it is cleared before each test and lastUnity only sees this
        // test's messages.
        UnityPlayer.MESSAGES.clear();
        ActivityController<RiverSDKDemoActivity> controller = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume();
        activity = controller.get();
        // Waits up to 20 seconds for the demo's init marker in the log, so every test starts after
        // SDK init.
        assertTrue(Loopers.idleUntil(() -> !ShadowLog.getLogsForTag(RiverSDKDemoActivity.TAG).stream()
                .filter(l -> l.msg.contains("----------sqSDKInit-------------")).findAny().isEmpty(), 20000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Answer platformLogin(UserType type) throws InterruptedException {
        Answer answer = new Answer();
        api.sqSDKPlatformLogin(activity, type, answer);
        return answer.await();
    }

    /**
     * Waits until the newest dialog is of the given type and showing, then returns it; older
     * dialogs of that type are ignored.
     */
    private static <T extends Dialog> T latest(Class<T> type) throws InterruptedException {
        assertTrue(Loopers.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private void click(Dialog dialog, String idName) {
        // Ids are looked up by resource name, so a renamed layout id fails here with a
        // NullPointerException.
        dialog.findViewById(ResourceUtils.getId(activity, idName)).performClick();
    }

    private void type(Dialog dialog, String account, String pwd) {
        ((TextView) dialog.findViewById(ResourceUtils.getId(activity, "g1_login_account"))).setText(account);
        ((TextView) dialog.findViewById(ResourceUtils.getId(activity, "g1_login_password"))).setText(pwd);
    }

    /**
     * Scans from the newest message; index 1 of an entry is compared with the method and index 2
     * is returned, or null when none matches.
     */
    private static String lastUnity(String method) {
        for (int i = UnityPlayer.MESSAGES.size() - 1; i >= 0; i--) {
            if (UnityPlayer.MESSAGES.get(i)[1].equals(method)) {
                return UnityPlayer.MESSAGES.get(i)[2];
            }
        }
        return null;
    }

    @Test
    public void autoLoginWithNothingStoredShowsTheLoginViewWhoseLoginAnswers() throws Exception {
        // With nothing stored, auto login shows the login view; the guest button then logs in and
        // sends loginSuccess to Unity.
        RiverSDKDemoActivity.AutoLogin();
        GlobalLoginView view = latest(GlobalLoginView.class);
        click(view, "g1_login_guest_btn");
        assertTrue(Loopers.idleUntil(() -> lastUnity("loginSuccess") != null, 10000));
        assertTrue(lastUnity("loginSuccess"), lastUnity("loginSuccess").contains("ARG_LOGIN_TYPE=ANYNOMOUS_TYPE"));
        assertFalse(view.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        // touch tracking starts for each user on their own day: one who reached the limit on
        // another day is counted afresh
        Calendar now = Calendar.getInstance();
        SharedPreferences behavior = activity.getSharedPreferences("RIVERSDK_BEHAVIOR_SP_STORAGE", 0);
        String uid = platformLogin(UserType.FACEBOOK_TYPE).params.get("userId");
        // LAST_DAY holds year times 1000 plus day of year; day 45 of year Y is stored as
        // Y*1000+45.
        assertEquals(now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR), behavior.getInt("LAST_DAY" + uid, 0));
        // The value 1 stands for day 1 of year 0, never today, so the next login must reset the
        // count from 500 to 0.
        behavior.edit().putInt(uid, 500).putInt("LAST_DAY" + uid, 1).commit();
        platformLogin(UserType.FACEBOOK_TYPE);
        assertEquals(0, behavior.getInt(uid, -1));
    }

    @Test
    public void sqUtilAutoLoginLogsInAgainFromTheStoredLogin() throws Exception {
        String uid = platformLogin(UserType.ANYNOMOUS_TYPE).params.get("userId");
        // Clearing SqUtil's static state makes Init run again as if the game had just started.
        SqUtil.isCreate = false;
        SqUtil.riverSDKApi = null;
        SqUtil.Init(activity);
        // Counted before the auto login so the check below allows exactly one new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SqUtil.sqSDKAutoLogin();
        assertTrue(Loopers.idleUntil(() -> lastUnity("loginSuccess") != null, 10000));
        JSONObject json = new JSONObject(lastUnity("loginSuccess"));
        assertEquals("autoLogin", json.getString("fun"));
        assertEquals("1", json.getString("statusCode"));
        assertEquals(uid, json.getString("userId"));
        assertEquals("ANYNOMOUS_TYPE", json.getString("userType"));
        assertTrue(json.has("channel"));
        // Exactly one request reached the auto login endpoint.
        assertEquals(1, server.callsTo("auto_login_v2/sdk_login").size());
        // no login view, only the welcome note
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }

    @Test
    public void autoLoginRefusedByTheServerFailsWithItsMessage() throws Exception {
        platformLogin(UserType.ANYNOMOUS_TYPE);
        // Restarted with the same argument, so the SDK still reaches it, but the new instance does
        // not accept the stored session.
        server.stop();
        server = new GameServer(18080);   // a server that never issued the stored session
        server.start();
        RiverSDKDemoActivity.AutoLogin();
        assertTrue(Loopers.idleUntil(() -> lastUnity("loginFail") != null, 10000));
        // The server's message goes both to Unity's loginFail and to a toast.
        assertEquals("login expired, please log in again", lastUnity("loginFail"));
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginViewChecksInputRegistersAndLogsIn() throws Exception {
        Answer answer = new Answer();
        api.sqSDKPresentLoginView(activity, answer);
        GlobalLoginView view = latest(GlobalLoginView.class);
        // An empty password must stop in the view: a toast and no login request.
        type(view, "ann-1", "");
        click(view, "g1_login_btn");
        // A condition that never holds just idles the loopers for 200 ms; the result is ignored.
        Loopers.idleUntil(() -> false, 200);
        assertEquals("Please enter your account and password.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.callsTo("login/sdk_login").isEmpty());

        type(view, "ann-1", "pw1");
        // The register button creates a NORMAL_TYPE account and logs it in, saving the name and
        // password.
        click(view, "g1_login_register_btn");
        answer.await();
        assertEquals(1, (int) answer.code);
        assertEquals("NORMAL_TYPE", answer.params.get("userType"));
        assertEquals("ann-1", AccountStore.getInstance().getLoginAccount());
        assertTrue(latest(WelcomeDialog.class).isShowing());
        assertEquals("ann-1", GlobalLoginDao.getInstance().getUsername(activity));
        assertEquals("pw1", GlobalLoginDao.getInstance().getPassword(activity));
        assertTrue(api.sqSDKhasLogin());

        // logging in again keeps one saved entry for the account
        api.sqSDKPresentLoginView(activity, new Answer());
        GlobalLoginView again = latest(GlobalLoginView.class);
        type(again, "ann-1", "pw1");
        click(again, "g1_login_btn");
        assertTrue(Loopers.idleUntil(() -> !again.isShowing(), 10000));
        // Logging in again with the same name leaves one saved entry, shown by the list's text.
        assertEquals("[UserInfo{account=ann-1}]", GlobalLoginDao.getInstance().getAccounts(activity).toString());
    }

    @Test
    public void fourthFailedLoginInARowOffersToResetThePassword() throws Exception {
        api.sqSDKPresentLoginView(activity, new Answer());
        GlobalLoginView view = latest(GlobalLoginView.class);
        type(view, "bob", "secret");
        click(view, "g1_login_register_btn");
        assertTrue(Loopers.idleUntil(() -> !view.isShowing(), 10000));

        api.sqSDKPresentLoginView(activity, new Answer());
        GlobalLoginView again = latest(GlobalLoginView.class);
        type(again, "bob", "wrong");
        // the count is shared for the process: fail until the dialog comes, then count afresh
        for (int i = 0; i < 4 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            failOnce(again);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // After the dialog, the next three failures give only a toast and no new dialog.
        for (int i = 1; i <= 3; i++) {
            failOnce(again);
            assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        }
        // The fourth failure in a row opens the reset dialog while the login view stays open.
        failOnce(again);
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset password", reset.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(again.isShowing());
    }

    private void failOnce(GlobalLoginView view) throws InterruptedException {
        // failOnce waits for both a new server request and a new toast, so each click's result is
        // complete before the next one.
        int calls = server.callsTo("login/sdk_login").size();
        int toasts = shadowOf(activity.getApplication()).getShownToasts().size();
        click(view, "g1_login_btn");
        assertTrue(Loopers.idleUntil(() -> server.callsTo("login/sdk_login").size() > calls
                && shadowOf(activity.getApplication()).getShownToasts().size() > toasts, 10000));
    }

    @Test
    public void socialPlatformLoginsGiveTheirAccounts() throws Exception {
        // Each pair holds the user type name and the endpoint prefix that type must call; the
        // first call to each endpoint must carry a third-party id and name.
        String[][] cases = {{"FACEBOOK_TYPE", "facebook"}, {"TWITTER_TYPE", "twitter"}, {"LINE_TYPE", "line"},
                {"NAVER_TYPE", "naver"}, {"HUAWEI_TYPE", "hw_login"}};
        for (String[] c : cases) {
            Answer answer = platformLogin(UserType.toUserType(c[0]));
            assertEquals(c[0], 1, (int) answer.code);
            assertEquals(c[0], answer.params.get("userType"));
            GameServer.Call call = server.callsTo(c[1] + "/sdk_login").get(0);
            assertFalse(call.param("thirdId").isEmpty());
            assertFalse(call.param("thirdName").isEmpty());
        }
        // A second login of an already used social type reports its binding flag as "1".
        assertEquals("1", platformLogin(UserType.FACEBOOK_TYPE).params.get("is_fb_bind"));
        // NULL_TYPE is answered with CODE_UNSUPPORTED instead of a login.
        assertEquals(NormalLoginManager.CODE_UNSUPPORTED, (int) platformLogin(UserType.NULL_TYPE).code);
    }

    @Test
    public void googleLoginGoesThroughGoogleActivity() throws Exception {
        Answer answer = new Answer();
        api.sqSDKPlatformLogin(activity, UserType.GOOGLE_TYPE, answer);
        // The login starts GoogleActivity for a result. The test builds that activity from the
        // intent, waits for it to finish and feeds its result back, and only then does the answer
        // arrive.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleActivity.class.getName(), started.intent.getComponent().getClassName());
        GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, started.intent).setup().get();
        assertTrue(Loopers.idleUntil(google::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(google).getResultIntent());
        answer.await();
        assertEquals(1, (int) answer.code);
        assertEquals("GOOGLE_TYPE", answer.params.get("userType"));
        assertEquals("1", answer.params.get("is_gp_bind"));
        assertEquals("player", answer.params.get("gp_name"));
    }

    @Test
    public void switchingAccountReachesTheSwitchCallbackAndLogoutIsMarked() throws Exception {
        platformLogin(UserType.ANYNOMOUS_TYPE);
        assertTrue(api.sqSDKhasLogin());
        Answer viewAnswer = new Answer();
        api.sqSDKPresentLoginView(activity, viewAnswer);
        GlobalLoginView view = latest(GlobalLoginView.class);
        // Logging in from the view while already logged in counts as a switch: the demo's switch
        // callback shows a toast, and the view's answer is never called.
        clickText(view, "Facebook");
        // the demo's switch callback shows the new account
        assertTrue(Loopers.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ARG_LOGIN_TYPE=FACEBOOK_TYPE"), 10000));
        assertNull(viewAnswer.code);
        assertEquals(UserType.FACEBOOK_TYPE, AccountStore.getInstance().getUserType());

        Answer logout = new Answer();
        Answer switched = new Answer();
        // Set before logout so the logout reaches both callbacks with isLogout "1".
        api.sqSDKSetSwitchAccountCallback(switched);
        api.sqSDKLogout(activity, logout);
        assertEquals(1, (int) logout.await().code);
        assertEquals("1", logout.params.get("isLogout"));
        assertEquals("1", switched.await().params.get("isLogout"));
        assertFalse(api.sqSDKhasLogin());
        // the next auto login has nothing to log in with
        api.sqSDKAutoLogin(activity, new Answer());
        // After logout, auto login has nothing stored and falls back to the login view.
        latest(GlobalLoginView.class);
    }

    private static void clickText(Dialog dialog, String text) {
        // Only direct children of the third-party container are searched, and each must be a
        // TextView.
        android.view.ViewGroup group = (android.view.ViewGroup) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), "g1_login_third_container"));
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.contentEquals(((TextView) group.getChildAt(i)).getText())) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void bindAndUnbindFollowTheServersRules() throws Exception {
        Answer bindCallback = new Answer();
        api.sqSDKSetAccountBindCallback(bindCallback);
        Answer notLoggedIn = new Answer();
        api.sqSDKBindPlatform(activity, UserType.FACEBOOK_TYPE, notLoggedIn);
        // Binding before any login fails with a message instead of a request.
        assertEquals("please log in first", notLoggedIn.await().params.get("msg"));

        platformLogin(UserType.ANYNOMOUS_TYPE);
        Answer bind = new Answer();
        api.sqSDKBindPlatform(activity, UserType.FACEBOOK_TYPE, bind);
        assertEquals(1, (int) bind.await().code);
        assertEquals("1", bind.params.get("is_fb_bind"));
        // The name reported for the binding is the thirdName the server received.
        assertEquals(server.callsTo("facebook/sdk_bind").get(0).param("thirdName"), bind.params.get("fb_name"));
        assertEquals("1", bindCallback.await().params.get("is_fb_bind"));
        assertEquals("1", GlobalLoginDao.getInstance().getFbBindStatus(activity));
        // the binding is reported in the next login's map
        Answer auto = new Answer();
        api.sqSDKAutoLogin(activity, auto);
        // The binding made earlier shows up in the next login's map.
        assertEquals("1", auto.await().params.get("is_fb_bind"));

        Answer unbind = new Answer();
        api.sqSDKUnbindPlatform(activity, UserType.FACEBOOK_TYPE, unbind);
        assertEquals("0", unbind.await().params.get("is_fb_bind"));
        // After unbinding, logging in with that type creates a different user.
        Answer fbUser = platformLogin(UserType.FACEBOOK_TYPE);
        assertNotEquals(auto.params.get("userId"), fbUser.params.get("userId"));
        Answer own = new Answer();
        api.sqSDKUnbindPlatform(activity, UserType.FACEBOOK_TYPE, own);
        // The platform an account was created with cannot be unbound.
        assertEquals("the account was created with this platform", own.await().params.get("msg"));
        Answer twitter = new Answer();
        api.sqSDKBindPlatform(activity, UserType.TWITTER_TYPE, twitter);
        assertEquals(1, (int) twitter.await().code);
        // the same Twitter account for another user
        platformLogin(UserType.ANYNOMOUS_TYPE);
        // Cleared so await waits for the new bind answer instead of returning the earlier one.
        bindCallback.code = null;
        Answer taken = new Answer();
        api.sqSDKBindPlatform(activity, UserType.TWITTER_TYPE, taken);
        assertEquals("this account is bound to another user", taken.await().params.get("msg"));
        assertEquals(1009, (int) bindCallback.await().code);
    }

    @Test
    public void privacyAndAgeGatesStopOrLetTheLoginGoOn() throws Exception {
        // With this rule, the login view first shows an AlertDialog that must be accepted.
        GlobalLoginDao.getInstance().setPrivacyRule(activity, 1);
        Answer refused = new Answer();
        api.sqSDKPresentLoginView(activity, refused);
        AlertDialog privacy = latest(AlertDialog.class);
        // Declining opens a second dialog; confirming the refusal ends the login with
        // CODE_REFUSED.
        privacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog refuse = latest(AlertDialog.class);
        assertNotSame(privacy, refuse);
        refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(NormalLoginManager.CODE_REFUSED, (int) refused.await().code);
        assertEquals("Login stopped: the terms or the age requirement were not accepted.", refused.params.get("msg"));
        assertFalse(GlobalLoginDao.getInstance().isAgreementAccepted(activity));

        api.sqSDKPresentLoginView(activity, new Answer());
        // Accepting opens the login view; dismissing it keeps the acceptance recorded.
        latest(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        latest(GlobalLoginView.class).dismiss();
        assertTrue(GlobalLoginDao.getInstance().isAgreementAccepted(activity));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            // Reloaded after the locale change so the account state is read under it; reloaded
            // again in finally after the locale is restored.
            AccountStore.getInstance().load(activity);
            Answer under = new Answer();
            api.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, under);
            // Declining the age check refuses the login; accepting it lets the login finish.
            latest(AgeVerifyDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(NormalLoginManager.CODE_REFUSED, (int) under.await().code);
            Answer over = new Answer();
            api.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, over);
            latest(AgeVerifyDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(1, (int) over.await().code);
            // satisfied once, not asked again
            assertEquals(1, (int) platformLogin(UserType.ANYNOMOUS_TYPE).code);
        } finally {
            Locale.setDefault(locale);
            AccountStore.getInstance().load(activity);
        }
    }

    @Test
    public void refusePrivacyRuleAsksWhenTheRoleEntersAServerNotBeforeLogin() throws Exception {
        // With this rule, login asks nothing; the privacy dialog only appears when a server code
        // is reported.
        GlobalLoginDao.getInstance().setPrivacyRule(activity, PrivacyProcesser.PRIVACY_REFUSE_DIALOG);
        assertEquals(1, (int) platformLogin(UserType.ANYNOMOUS_TYPE).code);

        api.sqSDKReportServerCode(activity, "s7");
        latest(KoreaWebPrivacyDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // going back from the refusal asks again
        latest(RefusePrivacyDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        latest(KoreaWebPrivacyDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RefusePrivacyDialog refuse = latest(RefusePrivacyDialog.class);
        refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Loopers.idleUntil(() -> !refuse.isShowing(), 5000));
        assertFalse(GlobalLoginDao.getInstance().isAgreementAccepted(activity));

        api.sqSDKReportServerCode(activity, "s7");
        KoreaWebPrivacyDialog privacy = latest(KoreaWebPrivacyDialog.class);
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Loopers.idleUntil(() -> GlobalLoginDao.getInstance().isAgreementAccepted(activity), 5000));
        api.sqSDKReportServerCode(activity, "s8");
        // Each of the three reports reaches add_server, whether the privacy dialog was refused or
        // accepted.
        assertTrue(Loopers.idleUntil(() -> server.callsTo("add_server").size() == 3, 5000));
        // Once accepted, reporting another server shows no new dialog: the accepted one is still
        // the latest.
        Loopers.idleUntil(() -> false, 300);
        assertSame(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void koreaManagerShowsItsPreLoginDialogWhereTheConfigSelectsIt() throws Exception {
        // The private loginManager field is nulled so getLoginManager chooses again under the new
        // config and locale; it is nulled again in finally.
        Field field = GlobalLoginManager.class.getDeclaredField("loginManager");
        field.setAccessible(true);
        Locale locale = Locale.getDefault();
        // USER_MODE "1", ShowPreLoginView "1" and the Korean locale together make
        // KoreaLoginManager the choice, as asserted below.
        GlobalConfigHolder.getInstance().getGameParams().putStringData("USER_MODE", "1");
        GlobalConfigHolder.getInstance().getSdkConfig().putStringData("RiverSDK.ShowPreLoginView", "1");
        Locale.setDefault(Locale.KOREA);
        try {
            AccountStore.getInstance().load(activity);
            field.set(GlobalLoginManager.getInstance(), null);
            assertTrue(GlobalLoginManager.getInstance().getLoginManager(activity) instanceof KoreaLoginManager);
            Answer answer = new Answer();
            api.sqSDKPresentLoginView(activity, answer);
            KoreaPrivacyLoginDialog korea = latest(KoreaPrivacyLoginDialog.class);
            android.view.ViewGroup content = (android.view.ViewGroup) korea.getWindow().getDecorView();
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            // Views are found by their text in the dialog's decor view, and the first match is
            // clicked.
            content.findViewsWithText(found, "Account", android.view.View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            // 37100: the normal flow goes on with the terms accepted, after the age check
            assertTrue(GlobalLoginDao.getInstance().isAgreementAccepted(activity));
            latest(AgeVerifyDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GlobalLoginView view = latest(GlobalLoginView.class);
            click(view, "g1_login_guest_btn");
            assertEquals(1, (int) answer.await().code);
        } finally {
            // Config, user mode, locale, account state and manager are all restored so later tests
            // get the default login manager again.
            GlobalConfigHolder.getInstance().getGameParams().putStringData("USER_MODE", "");
            GlobalConfigHolder.getInstance().getSdkConfig().putStringData("RiverSDK.ShowPreLoginView", "0");
            GlobalLoginDao.getInstance().setUserMode(activity, "2");
            Locale.setDefault(locale);
            AccountStore.getInstance().load(activity);
            field.set(GlobalLoginManager.getInstance(), null);
        }
    }
}
