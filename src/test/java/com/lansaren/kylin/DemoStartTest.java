/*
 * Robolectric tests of the demo activity under its host. setUp starts a server on port 18080, adds
 * an accelerometer, empties UnityPlayer.MESSAGES and resumes RiverSDKDemoActivity, then pumps the
 * looper until the demo logs its sqSDKInit line. The tests read that line, run a second init
 * against a newer server version, and call the static bridges Test, APushBridge and SqUtil,
 * checking what reaches Unity as [object, method, message] arrays.
 */
package com.lansaren.kylin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.lansaren.apushsdk.APushBridge;
import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.demo.Test;
import com.lansaren.kylin.riversdk.SqUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import standin.Loopers;
import standin.TestDevice;
import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo as its host starts it: init through the SDK's task queue, and the Unity-side commands. */
@RunWith(RobolectricTestRunner.class)
public class DemoStartTest {
    private GameServer server;
    private ActivityController<RiverSDKDemoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        server.start();
        TestDevice.addAccelerometer();
        // MESSAGES is static and outlives each test, so clearing it makes index 0 this test's
        // first message, which testFunCountsUp and freeSpaceAndPhoneListener rely on.
        UnityPlayer.MESSAGES.clear();
        controller = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume();
        // every test starts once init has answered, so no init is still running when the next test begins
        assertTrue(Loopers.idleUntil(() -> initLine() != null, 20000));
    }

    @After
    public void tearDown() {
        // Stopped so the next setUp can start its server on the same port.
        server.stop();
    }

    /**
     * First demo log line mentioning sqSDKInit, or null while init has not answered; setUp polls
     * this.
     */
    private static String initLine() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RiverSDKDemoActivity.TAG)) {
            if (item.msg.contains("sqSDKInit")) {
                return item.msg;
            }
        }
        return null;
    }

    private static List<String[]> unity() {
        return UnityPlayer.MESSAGES;
    }

    @org.junit.Test
    public void initAnswersTheDemoWithManifestAndDeviceValues() throws Exception {
        String line = initLine();
        // The manifest fields must appear exactly, padding included, and the trailing field must
        // not be null.
        assertTrue(line, line.contains("com.global.pnckkr  :pnckkr  :1001 :googleplay :"));
        assertFalse(line, line.endsWith(":null"));

        // Back on a stopped activity must still finish it; the looper is pumped for up to 5 s in
        // case finishing is posted.
        controller.pause().stop();
        controller.get().onBackPressed();
        assertTrue(Loopers.idleUntil(() -> controller.get().isFinishing(), 5000));
    }

    @org.junit.Test
    public void newerVersionOnTheServerOffersTheStorePage() throws Exception {
        server.setLatestVersion("9.0.0", "https://store.example/pnckkr", true);
        // A second init after setUp's, so the server ends with two sdkInit calls; the server's
        // 9.0.0 makes this one raise the update dialog.
        RiverSDKApi.getInstance().sqSDKInit(controller.get());
        assertTrue(Loopers.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update now to keep playing with the latest content.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array because the lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns, so it is kept on the call that finds it.
        Intent[] started = new Intent[1];
        assertTrue(Loopers.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 2000));
        assertEquals("https://store.example/pnckkr", started[0].getDataString());
        // the second init has run through to its sdkInit request before the test ends
        assertTrue(Loopers.idleUntil(() -> server.callsTo("sdkInit").size() == 2, 20000));
    }

    @org.junit.Test
    public void testFunCountsUp() {
        // TestInt is static and may carry counts from earlier tests; from 0, two calls with "a"
        // send "a1" then "a2".
        Test.TestInt = 0;
        Test.TestFun("a");
        Test.TestFun("a");
        assertEquals(2, unity().size());
        assertEquals("TestScript", unity().get(1)[0]);
        assertEquals("OnReceive", unity().get(1)[1]);
        assertEquals("a1", unity().get(0)[2]);
        assertEquals("a2", unity().get(1)[2]);
    }

    @org.junit.Test
    public void pushBridgeKeepsItsSwitchAndSilentTime() {
        APushBridge.Init(controller.get());
        assertNotNull(APushBridge.GetClientId());
        assertTrue(APushBridge.IsPushOpen());
        APushBridge.ClosePush();
        assertFalse(APushBridge.IsPushOpen());
        APushBridge.OpenPush();
        assertTrue(APushBridge.IsPushOpen());
        // A range running past midnight, 22 to 8, is accepted; an hour of 25 is refused.
        assertTrue(APushBridge.SetSilentTime(22, 8));
        assertFalse(APushBridge.SetSilentTime(25, 1));
        assertNotNull(APushBridge.GetVersion());
        APushBridge.CheckManifest();
        assertTrue(ShadowLog.getLogsForTag("PUSH_ERROR").isEmpty());
    }

    @org.junit.Test
    public void freeSpaceAndPhoneListener() {
        // ShadowStatFs counts 4096-byte blocks: 1310720 available × 4096 = 5,368,709,120 bytes =
        // 5120 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1310720, 1310720, 1310720);
        assertEquals(5120, SqUtil.GetFreeSpaceInMb());
        SqUtil.AddPhoneCallListener();
        assertEquals("AddPhoneCallListener", unity().get(0)[1]);
        assertEquals("", unity().get(0)[2]);
    }
}
