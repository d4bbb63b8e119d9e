/*
 * Drives the SDK's Facebook-facing calls end to end: friend invites, the list of friends who
 * already play, the social center web page, and SqUtil's fan page link. Each test starts a local
 * GameServer and boots the demo activity, then waits until init has set up the Facebook
 * SocialNetwork. It then resets that network to one user with three friends: Bo and Cy can be
 * invited, and Di already plays. Results flow through collect() into a queue that awaitResult()
 * drains in order. idOf() maps friend names back to the ids the network gave them, so expected
 * values come from the network rather than being written into the test.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.riversdk.SqUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Loopers;
import standin.TestDevice;
import standin.server.GameServer;
import standin.social.SocialNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook invite, in-game friends and social center through SocialPresenter, and the fans page of SqUtil. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private GameServer server;
    private RiverSDKDemoActivity activity;
    /**
     * The same object the SDK talks to, so the cancel flag, user and friends set here change what
     * the SDK sees.
     */
    private SocialNetwork facebook;
    private final List<Object[]> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        server.start();
        TestDevice.addAccelerometer();
        activity = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume().get();
        facebook = SocialNetwork.of("facebook");
        // init starts the Facebook SDK (FacebookInitTask)
        assertTrue(Loopers.idleUntil(facebook::isInitialized, 20000));
        // Friends are cleared before being added because the object keeps them between tests. A
        // true flag marks a friend who already plays: Di shows up in the in-game list and is left
        // out of invites.
        facebook.setUserCancels(false);
        facebook.clearFriends();
        facebook.setUser("river player");
        facebook.addFriend("Bo", false);
        facebook.addFriend("Cy", false);
        facebook.addFriend("Di", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Copies params at callback time into a new map.
     */
    private SDKCallback collect() {
        return (code, params) -> results.add(new Object[]{code, new HashMap<>(params)});
    }

    /**
     * Waits up to 15 s, removes the oldest result and fails with the params text if the code
     * differs.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> awaitResult(int expectedCode) throws InterruptedException {
        assertTrue(Loopers.idleUntil(() -> !results.isEmpty(), 15000));
        Object[] result = results.remove(0);
        assertEquals(String.valueOf(result[1]), expectedCode, result[0]);
        return (Map<String, String>) result[1];
    }

    /**
     * Searches taggable friends first, then invitable ones. Returns null when neither list has the
     * name, which makes a later equality check fail rather than throw.
     */
    private String idOf(String friendName) {
        for (SocialNetwork.Friend friend : facebook.getTaggableFriends()) {
            if (friend.name.equals(friendName)) {
                return friend.id;
            }
        }
        for (SocialNetwork.Friend friend : facebook.getInvitableFriends()) {
            if (friend.name.equals(friendName)) {
                return friend.id;
            }
        }
        return null;
    }

    /**
     * The invite goes to every invitable friend, comma-joined in the order they were added
     * ("Bo,Cy"). The server gets the same ids plus the player's fbid, and the callback adds the
     * request id and a count message.
     */
    @Test
    public void inviteSendsEveryInvitableFriendAndReportsItToTheServer() throws Exception {
        RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "Join me", "Come play", collect());
        Map<String, String> result = awaitResult(1);
        String ids = idOf("Bo") + "," + idOf("Cy");
        assertEquals(ids, result.get("friendsId"));
        assertTrue(result.get("request").startsWith("req_"));
        GameServer.Call call = server.callsTo("social/invite").get(0);
        assertEquals(ids, call.param("friendsId"));
        assertFalse(call.param("fbid").isEmpty());
        assertEquals("invited 2 friend(s)", result.get("msg"));

        // with no friend to invite the invite still answers (the server wants friends)
        facebook.clearFriends();
        RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "Join me", "Come play", collect());
        // With no friends the SDK still calls the server, and the server's field check answers 0.
        assertEquals("missing fbid, request or friendsId", awaitResult(0).get("msg"));
    }

    /**
     * Only Di, added as a player, is listed, with name and fbid. An empty friend list still
     * answers 1, with the JSON text "[]".
     */
    @Test
    public void inGameFriendInfoListsTheFriendsWhoPlay() throws Exception {
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, collect());
        Map<String, String> result = awaitResult(1);
        JSONArray friends = new JSONArray(result.get("friendsInfo"));
        assertEquals(1, friends.length());
        assertEquals("Di", friends.getJSONObject(0).getString("name"));
        assertEquals(idOf("Di"), friends.getJSONObject(0).getString("fbid"));
        assertTrue(result.get("accessToken").startsWith("facebook_"));

        facebook.clearFriends();
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, collect());
        assertEquals("[]", awaitResult(1).get("friendsInfo"));
    }

    /**
     * The page opened is a WebViewActivity on the local server's host at /social/basic, not the
     * URL the caller passed. The notice id from the call and the Facebook user's name and id are
     * added as query parameters.
     */
    @Test
    public void socialCenterOpensThePlayersPageOnTheSocialAppsHost() throws Exception {
        RiverSDKApi.getInstance().sqSDKPresentFacebookSocialCenter(activity, "https://game.example/page", "n42", "menu");
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity hands each started intent out only once.
        final Intent[] started = new Intent[1];
        assertTrue(Loopers.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
        assertEquals(WebViewActivity.class.getName(), started[0].getComponent().getClassName());
        Uri url = Uri.parse(started[0].getStringExtra("URL"));
        assertEquals("127.0.0.1", url.getHost());
        assertEquals("/social/basic", url.getPath());
        assertEquals("n42", url.getQueryParameter("notice_infoid"));
        assertEquals("river player", url.getQueryParameter("name"));
        assertFalse(url.getQueryParameter("fbid").isEmpty());
    }

    /**
     * With cancel on, the invite and the in-game info both return -1 with the resource text. The
     * social center shows that text as a toast and starts nothing, and no invite reaches the
     * server.
     */
    @Test
    public void aCancelledFacebookDialogGivesMinusOneAndTheCancelText() throws Exception {
        String cancelText = ResourceUtils.getString(activity, "i1_sdk_fb_social_cancel");
        facebook.setUserCancels(true);
        RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "Join me", "Come play", collect());
        assertEquals(cancelText, awaitResult(-1).get("msg"));
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, collect());
        assertEquals(cancelText, awaitResult(-1).get("msg"));
        RiverSDKApi.getInstance().sqSDKPresentFacebookSocialCenter(activity, "", "", "");
        assertTrue(Loopers.idleUntil(() -> cancelText.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.callsTo("social/invite").isEmpty());

        // the server refuses an invite it cannot check
        facebook.setUserCancels(false);
        // The failure reply's message becomes msg and the callback code is 0, not the reply's own
        // 2101.
        server.handle("social/invite", call -> GameServer.Reply.fail(2101, "refused"));
        RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "Join me", "Come play", collect());
        assertEquals("refused", awaitResult(0).get("msg"));
    }

    @Test
    public void fansPageOpensInTheFacebookAppElseInTheBrowser() {
        // Clears the static flag so Init runs for this test's activity even if an earlier test
        // already set it.
        SqUtil.isCreate = false;
        SqUtil.Init(activity);
        // With activity checks on, starting an intent that nothing resolves throws. What the test
        // registers therefore decides which of the two links can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/riverpage"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, resolveInfo("browser"));

        // Only the browser intent resolves, so the web URL built from the page name is opened.
        SqUtil.openFBFansPage("1234567", "riverpage");
        assertEquals("https://www.facebook.com/riverpage", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, resolveInfo("facebook"));
        SqUtil.openFBFansPage("1234567", "riverpage");
        assertEquals("fb://page/1234567", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * A ResolveInfo naming the given package and a Main activity in it, enough for the shadow
     * package manager to treat the intent as handled.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
