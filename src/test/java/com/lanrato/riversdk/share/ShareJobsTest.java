/*
 * Drives the SDK's share entry point end to end under Robolectric against a local GameServer, then
 * checks both the callback each share gives and the requests the server recorded. Each test boots
 * the demo activity and waits for the share handlers' init log line. It then seeds AccountStore
 * with a role, so award shares have a role to send. Results reach the test through collect(),
 * which queues (code, params) pairs, and awaitResult() pops them oldest first, so each share must
 * be awaited before the next one is read. Award shares go through time, content, network post and
 * reward requests, while shares carrying the game's own text or link skip the server's content
 * step.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.share.SocialType;
import com.lansaren.kylin.demo.RiverSDKDemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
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
import static org.junit.Assert.assertTrue;

/** The game's shares (RiverSDKApi.sqSDKShareToSocialAPP), the award shares through the award share handler, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Created, started and stopped per test, so calls recorded in one test never show up in
     * another.
     */
    private GameServer server;
    private Activity activity;
    /**
     * A copy-on-write list, so callback threads can add to it while the test thread polls and
     * removes without extra locking.
     */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the SDK's init requests find it listening.
        server = new GameServer(18080);
        server.start();
        TestDevice.addAccelerometer();
        // Set before the activity starts; the wait below only passes if the SDK writes its init
        // log line.
        LogHelper.saveLogMode(RuntimeEnvironment.getApplication(), 1);
        activity = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume().get();
        // init registers the share handlers and senders (OtherInitTask)
        assertTrue(Loopers.idleUntil(() -> logged("ShareManager", "init handlers="), 20000));
        // The networks are looked up by name, not created here, so a cancel switched on by one
        // test would otherwise carry into the next.
        for (String name : new String[]{"facebook", "kakao", "twitter"}) {
            SocialNetwork.of(name).setUserCancels(false);
        }
        AccountStore.getInstance().setServerCode("s7");
        // nanoTime makes the role id new for every test, so no earlier reward for this role can
        // refuse the first award share of a test.
        AccountStore.getInstance().setRoleId("r-" + System.nanoTime());
        AccountStore.getInstance().setRoleName("Aria");
        AccountStore.getInstance().setRoleLevel("31");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Substring match over every line logged under the tag, so a prefix such as "init handlers="
     * matches whatever list follows it.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Params are copied into a new map when the callback fires, so later changes to the SDK's own
     * map cannot alter what the test asserts.
     */
    private SDKCallback collect() {
        return (code, params) -> results.add(new Object[]{code, new HashMap<>(params)});
    }

    /**
     * Waits up to 15 s for any result, removes the oldest and fails with the params text as the
     * message if the code differs. In these tests 1 is success, 0 a server refusal, -1 a user
     * cancel and 10001 a network error.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> awaitResult(int expectedCode) throws InterruptedException {
        assertTrue(Loopers.idleUntil(() -> !results.isEmpty(), 15000));
        Object[] result = results.remove(0);
        assertEquals(String.valueOf(result[1]), expectedCode, result[0]);
        return (Map<String, String>) result[1];
    }

    /**
     * An empty link makes these calls award shares. The text passed is replaced by the content the
     * server returns.
     */
    private void awardShare(SocialType type, Uri image) {
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, type, "ignored: the server gives the content", "", image, collect());
    }

    /**
     * Writes a few bytes to a new temp file and returns its file Uri; the share only needs a file
     * it can read.
     */
    private static Uri imageFile() throws Exception {
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        return Uri.fromFile(file);
    }

    /**
     * The first share asks the server for time, content and reward, and the reward request carries
     * the post id and token the network returned. A second share for the same role is answered
     * with 0 and the server's already-rewarded text.
     */
    @Test
    public void facebookAwardShareIsRewardedOncePerRole() throws Exception {
        awardShare(SocialType.FACEBOOK_TYPE, null);
        assertEquals("share reward sent to Aria", awaitResult(1).get("msg"));
        GameServer.Call content = server.callsTo("ingame/get_share_content").get(0);
        assertEquals(AccountStore.getInstance().getRoleId(), content.param("roleId"));
        // One share so far, so exactly one time request.
        assertEquals(1, server.callsTo("common/time").size());
        GameServer.Call reward = server.callsTo("ingame/get_share_reward").get(0);
        assertFalse(reward.param("postId").isEmpty());
        assertFalse(reward.param("token").isEmpty());

        awardShare(SocialType.FACEBOOK_TYPE, null);
        assertEquals("already rewarded for sharing on facebook", awaitResult(0).get("msg"));
    }

    @Test
    public void kakaoAwardShareUploadsTheImageToKakao() throws Exception {
        awardShare(SocialType.KAKAO_TYPE, imageFile());
        assertEquals("share reward sent to Aria", awaitResult(1).get("msg"));
        // withImage is "1" because a Uri was passed, and Kakao uses its own content and reward
        // endpoints.
        assertEquals("1", server.callsTo("ingame/get_kakao_content").get(0).param("withImage"));
        assertEquals(1, server.callsTo("ingame/get_kakao_reward").size());
    }

    @Test
    public void twitterAwardShareAsksForTheTwitterReward() throws Exception {
        awardShare(SocialType.TWITTER_TYPE, null);
        assertEquals("share reward sent to Aria", awaitResult(1).get("msg"));
        assertEquals(1, server.callsTo("ingame/get_twitter_content").size());
        // Twitter's reward request also carries the id of the post the network made.
        assertFalse(server.callsTo("ingame/get_twitter_reward").get(0).param("postId").isEmpty());
    }

    /**
     * Two Facebook shares are started without waiting, one with an image and one without. The test
     * then picks, among the content requests, the one flagged withImage=1 and checks that it
     * carried the image.
     */
    @Test
    public void facebookShareWithOwnImageSendsItWithTheSignedContentRequest() throws Exception {
        awardShare(SocialType.FACEBOOK_TYPE, imageFile());
        // a share without image started before the first one has the server's time
        awardShare(SocialType.FACEBOOK_TYPE, null);
        assertTrue(Loopers.idleUntil(() -> results.size() == 2, 15000));
        // Both results are discarded; this part only checks the request that carried the image.
        results.clear();
        GameServer.Call content = server.callsTo("ingame/get_share_content").stream()
                .filter(call -> call.param("withImage").equals("1")).findFirst().get();
        assertFalse(content.param("image").isEmpty());

        // an image that cannot be read ends the share with 0
        AccountStore.getInstance().setRoleId("other-role");
        // The role was changed just above, so an earlier reward for this test's role cannot be
        // what ends the share. The path does not exist, so reading the image fails.
        awardShare(SocialType.FACEBOOK_TYPE, Uri.fromFile(new File("/no/such/shot.png")));
        assertTrue(awaitResult(0).get("msg").startsWith("cannot read image"));
    }

    @Test
    public void networksWithoutSenderAndLinkSharesPostTheGamesContent() throws Exception {
        // Messenger with the short overload: the game's text is posted and the callback returns
        // the network's post id.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "come play", "", null, collect());
        assertFalse(awaitResult(1).get("postId").isEmpty());
        // The long overload takes an image, a link and two more strings. LINE posts with the
        // image, the link and the quote.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.LINE_TYPE, "come play", imageFile(),
                "https://game.example/event", "a quote", "", collect());
        assertFalse(awaitResult(1).get("postId").isEmpty());
        // Even Facebook, which has an award path, posts directly once a link is given, as the
        // empty content-request list below proves.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "come play", null,
                "https://game.example/event", "", "the event", collect());
        assertFalse(awaitResult(1).get("postId").isEmpty());
        // the game's own content needs no server content nor reward
        assertTrue(server.callsTo("ingame/get_share_content").isEmpty());
    }

    /**
     * Each sender has its own cancel text: Facebook answers "cancel", Kakao "user cancel!", both
     * with -1.
     */
    @Test
    public void cancelsAndFailuresGiveTheSendersCodes() throws Exception {
        SocialNetwork.of("facebook").setUserCancels(true);
        awardShare(SocialType.FACEBOOK_TYPE, null);
        assertEquals("cancel", awaitResult(-1).get("msg"));
        SocialNetwork.of("kakao").setUserCancels(true);
        awardShare(SocialType.KAKAO_TYPE, null);
        assertEquals("user cancel!", awaitResult(-1).get("msg"));
        // Switched back so the next Kakao share reaches the content step instead of being
        // cancelled.
        SocialNetwork.of("kakao").setUserCancels(false);

        // a Kakao network error on the content step gives 10001 and the network error text
        server.handle("ingame/get_kakao_content", call -> {
            throw new IllegalStateException("down");
        });
        awardShare(SocialType.KAKAO_TYPE, null);
        // Expected text is read from the app's resources by name, so the check follows whatever
        // r1_network_error says.
        assertEquals(activity.getString(activity.getResources().getIdentifier("r1_network_error", "string",
                activity.getPackageName())), awaitResult(10001).get("msg"));

        // no role reported: the server refuses the content
        AccountStore.getInstance().setRoleId("");
        awardShare(SocialType.FACEBOOK_TYPE, null);
        // The refusal comes back as 0 with the server's message as msg.
        assertEquals("no role: report the role before sharing", awaitResult(0).get("msg"));

        // server unreachable at the time step: the network error code passes through
        server.stop();
        // With the server stopped, the first request of the Twitter share cannot connect, and the
        // callback carries 10001.
        awardShare(SocialType.TWITTER_TYPE, null);
        awaitResult(10001);
    }
}
