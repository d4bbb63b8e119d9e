/*
 * Robolectric tests for the SDK's web pages, web interceptors, float menu and notice dialog, all
 * started from the demo activity against a local GameServer. Each SDK call under test starts an
 * activity by intent. The test takes that intent, checks its URL (the dirLogin sign, the forward
 * page and its parameters), then builds the activity from the intent and often closes it again.
 * setUp serves a static resource list and waits until the "global" interceptor exists and the list
 * was fetched, then re-runs SqUtil.Init. ShowViewCallback events are collected in order so tests
 * can compare show and dismiss sequences.
 */
package com.lanrato.riversdk.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrato.riversdk.action.PrivacyAction;
import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.dialog.CustomDialogManager;
import com.lanrato.riversdk.floatmenu.FloatMenuActionHandler;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;
import com.lanrato.riversdk.global.webview.view.GlobalWebView;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.riversdk.SqUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Loopers;
import standin.TestDevice;
import standin.server.GameServer;
import standin.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages, web interceptors, float menu and notice dialog, from the demo's start. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Must match the port the server is started on in setUp.
     */
    private static final String BASE = "http://127.0.0.1:18080/";
    /**
     * The htmls routes are resolved against BASE (the interceptor reports BASE +
     * "platform/support.html#/mylist"), and lists names further pages; tests expect cache files
     * for both. newPreload 1 opens interception, and the preload test swaps it to 0.
     */
    private static final String RESOURCES = "{\"htmls\":[\"/platform/support.html#/mylist\"],"
            + "\"lists\":[{\"url\":\"" + BASE + "platform/terms.html\"}],\"newPreload\":1}";

    private GameServer server;
    private ActivityController<RiverSDKDemoActivity> demo;
    private Activity activity;
    /**
     * Records callback events in arrival order; tests compare the whole list, e.g. ["show",
     * "dismiss"].
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ShowViewCallback callback = new ShowViewCallback() {
        @Override
        public void onViewShow() {
            events.add("show");
        }

        @Override
        public void onViewDismiss() {
            events.add("dismiss");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new GameServer(18080);
        server.setStaticResources(RESOURCES);
        server.start();
        TestDevice.addAccelerometer();
        demo = Robolectric.buildActivity(RiverSDKDemoActivity.class).create().start().resume();
        activity = demo.get();
        // Up to 20 s for both the interceptor and the static list request, so cache tests start
        // from a fetched list.
        assertTrue(Loopers.idleUntil(() -> WebViewManager.getInstance().getInterceptor("global") != null
                && !server.callsTo("static_resource/list").isEmpty(), 20000));
        // Resetting isCreate lets Init run again with the demo activity.
        SqUtil.isCreate = false;
        SqUtil.Init((RiverSDKDemoActivity) activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 5 s for an activity the demo started; null means nothing started, which
     * tests use to assert that a call opened no page. The one-slot array lets the lambda store
     * what it found.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        Loopers.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    private static String url(Intent intent) {
        return intent.getStringExtra(WebViewActivity.URL);
    }

    /** A dirLogin url: its sign covers uid, loginToken, gameCode and timeStamp with the secret key; returns the forward page. */
    private static String checkDirLogin(String url) {
        Uri uri = Uri.parse(url);
        assertTrue(url, url.startsWith(BASE + "login/dirLogin?"));
        assertEquals(CryptoUtil.digest(uri.getQueryParameter("uid") + uri.getQueryParameter("loginToken")
                + "pnckkr" + uri.getQueryParameter("timeStamp") + "demo-secret-key"), uri.getQueryParameter("sign"));
        return uri.getQueryParameter("forward");
    }

    /** A parameter of a page url, also when its query follows a "#" route. */
    private static String param(String url, String name) {
        return Uri.parse("http://page/?" + url.substring(url.indexOf('?') + 1)).getQueryParameter(name);
    }

    /**
     * Depth-first, in child order; the first view of the type wins, including the root itself.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static GlobalWebView webView(Activity page) {
        return find(page.getWindow().getDecorView(), GlobalWebView.class);
    }

    /**
     * Builds and sets up the page, checks it holds a web content view whose web view last loaded
     * the expected URL, then taps iv_close. The page must be finishing after the tap. It is then
     * driven to destroy so its dismiss callback has run before the caller checks events.
     */
    private static <A extends Activity> ActivityController<A> showAndClose(Class<A> type, Intent intent, String expectedUrl) {
        ActivityController<A> page = Robolectric.buildActivity(type, intent).setup();
        assertNotNull(find(page.get().getWindow().getDecorView(), GlobalWebContentView.class));
        assertEquals(expectedUrl, shadowOf(webView(page.get())).getLastLoadedUrl());
        page.get().findViewById(ResourceUtils.getResourceId(page.get(), "iv_close")).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        return page;
    }

    /**
     * Messages the demo logged under its tag; the demo's callbacks report show and dismiss there.
     */
    private List<String> demoLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RiverSDKDemoActivity.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void openFAQShowsTheSupportListBehindDirLogin() throws Exception {
        SqUtil.openFAQ();
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String forward = checkDirLogin(url(intent));
        assertTrue(forward, forward.startsWith(BASE + "platform/support.html#/mylist?"));
        // The forward page itself carries devicePlate=android after its route.
        assertEquals("android", param(forward, "devicePlate"));
        showAndClose(WebViewActivity.class, intent, url(intent));
        assertTrue(demoLog().containsAll(List.of("openFAQ: onViewShow", "openFAQ: onViewDismiss")));
    }

    @Test
    public void userProfileShowsTheUserCenterHome() throws Exception {
        SqUtil.requestSDKUserProfile();
        Intent intent = nextStarted();
        assertTrue(url(intent), url(intent).startsWith(BASE + "platform/passport.html#/home?"));
        // originUserType 4 is expected for the user the demo's start-up left logged in.
        assertEquals("4", param(url(intent), "originUserType"));
        showAndClose(WebViewActivity.class, intent, url(intent));
        assertTrue(demoLog().containsAll(List.of("UserCenter onViewShow", "UserCenter onViewDismiss")));
    }

    @Test
    public void localFAQShowsTheSupportListWithoutLogin() throws Exception {
        // The local FAQ opens the support list directly, with no dirLogin wrapper around it.
        RiverSDKApi.getInstance().sqSDKPresentLocalFAQView(activity, callback);
        Intent intent = nextStarted();
        assertTrue(url(intent), url(intent).startsWith(BASE + "platform/support.html#/mylist?"));
        showAndClose(WebViewActivity.class, intent, url(intent));
        assertEquals(List.of("show", "dismiss"), events);
    }

    @Test
    public void bindCenterShowsTheBindPageWithUserCenterParams() throws Exception {
        RiverSDKApi.getInstance().sqSDKPresentUserBindCenter(activity, callback);
        Intent intent = nextStarted();
        assertTrue(url(intent), url(intent).startsWith(BASE + "platform/passport.html#/bind?"));
        assertEquals("4", param(url(intent), "originUserType"));
        showAndClose(WebViewActivity.class, intent, url(intent));
        assertEquals(List.of("show", "dismiss"), events);
    }

    @Test
    public void onlineChatShowsTheSupportChatBehindDirLogin() throws Exception {
        RiverSDKApi.getInstance().sqSDKPresentOnlineChatView(activity);
        Intent intent = nextStarted();
        assertTrue(checkDirLogin(url(intent)).startsWith(BASE + "platform/support.html#/chat?"));
        showAndClose(WebViewActivity.class, intent, url(intent));
    }

    @Test
    public void naverMainViewShowsTheCommunityPage() throws Exception {
        RiverSDKApi.getInstance().sqSDKPresentNaverSDKMainView(activity);
        Intent intent = nextStarted();
        assertTrue(url(intent), url(intent).startsWith(BASE + "platform/community.html#/naver?"));
        showAndClose(WebViewActivity.class, intent, url(intent));
    }

    @Test
    public void fifthLogoTapUploadsTheLogKeptSinceTheLongPress() throws Exception {
        // A page opened by OpenLink is used only for its SDK logo.
        SqUtil.OpenLink("https://example.org/event?id=7");
        Activity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        View logo = page.findViewById(ResourceUtils.getResourceId(page, "iv_sdk_icon"));
        try {
            // The long press starts keeping log lines; the warning written right after must appear
            // in the upload.
            logo.performLongClick();
            LogHelper.w("WebJobsTest", "kept for the upload");
            for (int tap = 0; tap < 4; tap++) {
                logo.performClick();
            }
            // Four taps upload nothing; the 300 ms idle gives a wrong upload time to appear before
            // the fifth tap.
            Loopers.idleUntil(() -> false, 300);
            assertTrue(server.callsTo("sdk/log_upload").isEmpty());
            logo.performClick();
            assertTrue(Loopers.idleUntil(() -> !server.callsTo("sdk/log_upload").isEmpty(), 5000));
            assertTrue(server.callsTo("sdk/log_upload").get(0).param("log").contains("W/WebJobsTest: kept for the upload"));
        } finally {
            // Log mode is reset even when an assertion fails, so later tests do not keep logs.
            LogHelper.saveLogMode(page, 0);
        }
    }

    @Test
    public void openLinkShowsAWebLinkAndAnEmptyLinkNothing() throws Exception {
        SqUtil.OpenLink("https://example.org/event?id=7");
        Intent intent = nextStarted();
        assertEquals("https://example.org/event?id=7", url(intent));
        showAndClose(WebViewActivity.class, intent, "https://example.org/event?id=7");
        assertTrue(demoLog().containsAll(List.of("faq: onViewShow", "faq: onViewDismiss")));

        // An empty link must start no activity within nextStarted's 5 s and fire neither callback.
        RiverSDKApi.getInstance().sqSDKOpenLink(activity, "", callback);
        assertNull(nextStarted());
        assertTrue(events.isEmpty());
    }

    /** Enters a server whose float view config the server gives; the float view loads its function list with this page. */
    private void enterServerWithFloatView(String sdkUrl) throws InterruptedException {
        // The TCA config's enterServer reply gives sdk_url and an empty function list; reporting a
        // server makes the SDK fetch it.
        server.setTcaConfig("{\"enterServer\":{\"riverSdk\":{\"result\":1,\"sdk_state\":1,\"sdk_url\":\"" + sdkUrl + "\",\"function_lists\":[]}}}");
        SqUtil.reportServerCode("{\"serverCode\":\"s7\",\"roleId\":\"r42\",\"roleName\":\"Alice\",\"roleLevel\":\"12\",\"castleLevel\":\"3\"}");
        // Waits until the float view URL is stored, which is what the helper and float view read
        // later.
        assertTrue(Loopers.idleUntil(() -> sdkUrl.equals(GlobalLoginDao.getInstance().getFloatViewUrl(activity)), 15000));
    }

    @Test
    public void gameHelperShowsTheFloatViewPageOnlyOnceTheFunctionListGaveOne() throws Exception {
        // Before any server is entered the helper has no page, so the started activity must finish
        // at once.
        RiverSDKApi.getInstance().sqSDKOpenGameHelper(activity);
        Intent empty = nextStarted();
        assertEquals(GameHelperActivity.class.getName(), empty.getComponent().getClassName());
        ActivityController<GameHelperActivity> closed = Robolectric.buildActivity(GameHelperActivity.class, empty).setup();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
        // Pausing and resuming the demo brings it back to the front before the next start.
        demo.pause().resume();

        enterServerWithFloatView(BASE + "platform/community.html#/helper");
        RiverSDKApi.getInstance().sqSDKOpenGameHelper(activity);
        ActivityController<GameHelperActivity> helper = Robolectric.buildActivity(GameHelperActivity.class, nextStarted()).setup();
        String url = shadowOf(webView(helper.get())).getLastLoadedUrl();
        String forward = checkDirLogin(url);
        assertTrue(forward, forward.startsWith(BASE + "platform/community.html#/helper?"));
        // The helper's forward page is marked origin=sdk.
        assertEquals("sdk", param(forward, "origin"));
    }

    @Test
    public void webFloatViewIsAWindowAtThePositionGiven() throws Exception {
        enterServerWithFloatView(BASE + "platform/community.html#/float");
        // "right" with width "480" must give END | CENTER_VERTICAL gravity, a width of 480 and
        // full height; "wide" is passed as it stands.
        RiverSDKApi.getInstance().sqSDKOpenWebFloatView(activity, "right", "480", "wide");
        Intent intent = nextStarted();
        assertTrue(checkDirLogin(url(intent)).startsWith(BASE + "platform/community.html#/float?"));
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, page.getWindow().getAttributes().gravity);
        assertEquals(480, page.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getWindow().getAttributes().height);
    }

    @Test
    public void noticeShowsTheServersDialogOnceAndOpensItsLinkThroughTheBrowserCallback() throws Exception {
        // needLogin makes the confirm link go through dirLogin; cancel only closes.
        WebRoutes.of(server).publishDialog("{\"needLogin\":1,\"appendParams\":1,\"title\":{\"text\":\"Maintenance\"},"
                + "\"content\":{\"text\":\"Servers restart at 10:00.\",\"bgColor\":\"#FFEEEEEE\"},"
                + "\"confirmBtn\":{\"text\":\"Details\",\"action\":\"openWebview\",\"link\":\"" + BASE + "platform/support.html#/notice\"},"
                + "\"cancelBtn\":{\"text\":\"Later\",\"action\":\"close\"}}");
        // Set before presenting, so the confirm button's openWebview link goes through this
        // browser callback.
        CustomDialogManager.getInstance().setBrowserCallback(new PrivacyAction.PrivacyBrowserCallback());
        RiverSDKApi.getInstance().sqSDKPresentNoticeView(activity, callback);
        assertTrue(Loopers.idleUntil(() -> events.contains("show"), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", text(dialog, "tv_title"));
        assertEquals("Servers restart at 10:00.", text(dialog, "tv_content"));
        assertEquals("Later", text(dialog, "btn_cancel"));
        // Showing the dialog is reported back to the server.
        assertTrue(Loopers.idleUntil(() -> !server.callsTo("sdkDialog/showCallback").isEmpty(), 5000));

        // Confirm opens the notice page behind dirLogin and dismisses the dialog.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm")).performClick();
        Intent intent = nextStarted();
        String forward = checkDirLogin(url(intent));
        assertTrue(forward, forward.startsWith(BASE + "platform/support.html#/notice?"));
        assertTrue(Loopers.idleUntil(() -> events.contains("dismiss"), 5000));

        events.clear();
        // Counted so the second present can be shown to add no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        RiverSDKApi.getInstance().sqSDKPresentNoticeView(activity, callback);
        // The second present still asks the server (getInfo twice in all), but the same dialog is
        // not shown again and no callback fires.
        assertTrue(Loopers.idleUntil(() -> server.callsTo("sdkDialog/getInfo").size() == 2, 5000));
        Loopers.idleUntil(() -> false, 300);
        assertTrue(events.isEmpty());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // a notice without a confirm button's config: its confirm button just closes it
        WebRoutes.of(server).publishDialog("{\"title\":{\"text\":\"Notes\"}}");
        RiverSDKApi.getInstance().sqSDKPresentNoticeView(activity, callback);
        assertTrue(Loopers.idleUntil(() -> events.contains("show"), 5000));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(activity, "btn_confirm")).performClick();
        assertTrue(Loopers.idleUntil(() -> events.contains("dismiss"), 5000));
    }

    private static String text(Dialog dialog, String id) {
        // Looks the id up by name in the dialog's own context and returns the TextView's text.
        return ((TextView) dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), id))).getText().toString();
    }

    @Test
    public void interceptorsAnswerListedPagesFromTheCache() throws Exception {
        WebViewCacheInterceptor interceptor = WebViewManager.getInstance().getInterceptor("global");
        String page = BASE + "platform/support.html";
        // Waits until interception is open and both the listed page and the htmls page are cached.
        assertTrue(Loopers.idleUntil(() -> interceptor.isInterceptOpen()
                && WebViewCacheInterceptor.cacheFile(activity, BASE + "platform/terms.html").isFile()
                && WebViewCacheInterceptor.cacheFile(activity, page).isFile(), 10000));
        assertEquals(Collections.singletonList(page + "#/mylist"), interceptor.getHtmlList());

        RiverSDKApi.getInstance().sqSDKPresentFAQView(activity, callback);
        Activity faq = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        GlobalWebView webView = webView(faq);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A request for the cached page is answered locally as text/html with the cached body; a
        // page not on the list returns null and loads from the network.
        WebResourceResponse listed = client.shouldInterceptRequest(webView, request(page));
        assertNotNull(listed);
        assertEquals("text/html", listed.getMimeType());
        assertTrue(read(listed.getData()).contains("<title>platform/support.html</title>"));
        assertNull(client.shouldInterceptRequest(webView, request(BASE + "platform/store.html")));

        // Errors are raised for a listed page and an unlisted one; only store.html must give a
        // webview_net_error track, and the 300 ms idle makes sure no second one follows.
        client.onReceivedError(webView, request(page), error());
        client.onReceivedError(webView, request(BASE + "platform/store.html"), error());
        assertTrue(Loopers.idleUntil(() -> !netErrors().isEmpty(), 5000));
        Loopers.idleUntil(() -> false, 300);
        assertEquals(1, netErrors().size());
        assertTrue(netErrors().get(0).param("data"), netErrors().get(0).param("data").contains("store.html"));
    }

    @Test
    public void aListWithPreloadOffLeavesTheCacheUnused() throws Exception {
        // Kept so the wait below can see that a fresh sqSDKInit replaced the interceptor.
        WebViewCacheInterceptor first = WebViewManager.getInstance().getInterceptor("global");
        String page = BASE + "platform/support.html";
        assertTrue(Loopers.idleUntil(() -> WebViewCacheInterceptor.cacheFile(activity, page).isFile(), 10000));
        assertNotNull(WebViewManager.getInstance().interceptRequest(page));

        // The same list with newPreload 0; after the new init the interceptor stays closed, and
        // the page is not answered even though its cache file exists.
        server.setStaticResources(RESOURCES.replace("\"newPreload\":1", "\"newPreload\":0"));
        RiverSDKApi.getInstance().sqSDKInit(activity);
        assertTrue(Loopers.idleUntil(() -> WebViewManager.getInstance().getInterceptor("global") != first
                && server.callsTo("static_resource/list").size() == 2, 20000));
        Loopers.idleUntil(() -> false, 300);
        assertFalse(WebViewManager.getInstance().getInterceptor("global").isInterceptOpen());
        assertNull(WebViewManager.getInstance().interceptRequest(page));
    }

    /**
     * sdk/track calls whose eventName is webview_net_error, in the order received.
     */
    private List<GameServer.Call> netErrors() {
        List<GameServer.Call> errors = new ArrayList<>();
        for (GameServer.Call call : server.callsTo("sdk/track")) {
            if ("webview_net_error".equals(call.param("eventName"))) {
                errors.add(call);
            }
        }
        return errors;
    }

    /**
     * A connect error for the error callback, ERROR_CONNECT with a refused-connection description.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
    }

    /**
     * A plain main-frame GET without headers or redirect, enough for shouldInterceptRequest and
     * onReceivedError.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // InputStream.transferTo copies the whole stream; the body is read as UTF-8.
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void floatMenuClickClearsTheRedPointAndOpensTheEntryAsItsOpenTypeSays() throws Exception {
        MenuFunctionInfo entry = new MenuFunctionInfo();
        entry.setFUNCTION_TYPE("user_center");
        entry.setFUNCTION_OPEN("webview");
        entry.setFUNCTION_NAME("Events");
        entry.setFORWARD_LINK(BASE + "platform/community.html#/events");
        // Red point set and config id 77, so the first click must clear it and send that id.
        entry.setHAS_RED_POINT("1");
        entry.setFUNCTION_CONFIG_ID("77");
        FunctionInfo functions = new FunctionInfo();
        functions.setFunction_lists(new ArrayList<>(List.of(entry)));
        FloatMenuActionHandler handler = new FloatMenuActionHandler();

        // A webview entry opens WebViewActivity behind dirLogin; the stored float view info and
        // the handler then show no red point, and one clear_red_point call carries config_id 77.
        assertTrue(handler.handleMenuClick(activity, functions, entry));
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(checkDirLogin(url(intent)).startsWith(BASE + "platform/community.html#/events?"));
        assertEquals("0", GlobalLoginDao.getInstance().getFloatViewFunInfo(activity).getFunction_lists().get(0).getHAS_RED_POINT());
        assertFalse(handler.hasRedPoint(functions));
        assertTrue(Loopers.idleUntil(() -> !server.callsTo("river_sdk/execute").isEmpty(), 5000));
        GameServer.Call clear = server.callsTo("river_sdk/execute").get(0);
        assertEquals("clear_red_point", clear.param("action"));
        assertTrue(clear.param("params"), clear.param("params").contains("\"config_id\":\"77\""));

        // Browser mode opens an ACTION_VIEW intent with the dirLogin URL as its data; as the red
        // point is already cleared, no second execute call follows.
        entry.setFUNCTION_OPEN("browser");
        assertTrue(handler.handleMenuClick(activity, functions, entry));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(checkDirLogin(browser.getDataString()).startsWith(BASE + "platform/community.html#/events?"));
        assertEquals(1, server.callsTo("river_sdk/execute").size());

        // Popup mode reports the click as handled yet starts no activity; a null function list
        // makes handleMenuClick return false.
        entry.setFUNCTION_OPEN("popup");
        assertTrue(handler.handleMenuClick(activity, functions, entry));
        assertNull(nextStarted());
        assertFalse(handler.handleMenuClick(activity, null, entry));
    }
}
