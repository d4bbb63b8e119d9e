/*
 * Drives the demo from a script: run reads target/demo.args, groups each call token with the
 * tokens up to the next call, and sends it to touch or invoke. settle then pumps the main looper
 * until nothing happens for 1.5 s, at most 15 s. Meanwhile startActivities keeps stack, starters
 * and startIntents in step, answerScripts replies once to each evaluated script, and print writes
 * only what its counters have not yet shown.
 */
package standin.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lansaren.kylin.demo.RiverSDKDemoActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host that loads the demo (the Unity engine on a device): under Robolectric it starts the
 * game-server stand-in, launches RiverSDKDemoActivity (create, start, resume, visible), then performs the Unity calls
 * listed in target/demo.args (one token a line: "Class.method" followed by its arguments), each invoked by name
 * as Unity's CallStatic does; "RiverSDKApi.method" is the game's own call on RiverSDKApi.getInstance() (Activity
 * and Context parameters get the activity in front, callbacks print what they receive). "Tap <text or id name>",
 * "LongPress <text or id name>", "Type <hint> <text>" and "Back" are a player's touches. It prints the demo's
 * log lines, every UnitySendMessage line, toast and dialog, and every request the server stand-in receives; the
 * app's activities the demo starts are started as Android would, and a finished one's result goes to the
 * activity that started it.
 * The device has one sensor, an accelerometer, 5 GB free on its data partition, and the locale the environment
 * variable DEVICE_LOCALE names (e.g. ko-KR).
 * Started by demo.sh; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHost {
    private static final Map<String, String> CLASSES = new TreeMap<>();
    private static final List<String> SHOWN_TAGS = Arrays.asList(RiverSDKDemoActivity.TAG, "PUSH_LOG", "PUSH_ERROR");

    static {
        CLASSES.put("RiverSDKDemoActivity", "com.lansaren.kylin.demo.RiverSDKDemoActivity");
        CLASSES.put("SqUtil", "com.lansaren.kylin.riversdk.SqUtil");
        CLASSES.put("Test", "com.lansaren.kylin.demo.Test");
        CLASSES.put("APushBridge", "com.lansaren.apushsdk.APushBridge");
        CLASSES.put("RiverSDKApi", RiverSDKApi.class.getName());
    }

    private static final List<String> TOUCHES = Arrays.asList("Tap", "LongPress", "Type", "Back");

    private int logsShown;
    private int toastsShown;
    private int callsShown;
    private int dialogsShown;
    private Activity frontActivity;
    /** The started activities, launched first; each with the intent that started it and the activity that did. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    private final Map<Activity, Activity> starters = new HashMap<>();
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private GameServer server;

    @Test
    public void run() throws Exception {
        Path argsFile = Paths.get("target", "demo.args");
        List<String> tokens = Files.exists(argsFile)
                ? new ArrayList<>(Files.readAllLines(argsFile, StandardCharsets.UTF_8)) : new ArrayList<>();
        tokens.removeIf(String::isEmpty);
        server = new GameServer(18080);
        server.start();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Accelerometer");
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1310720, 1310720, 1310720);
        String locale = System.getenv("DEVICE_LOCALE");
        if (locale != null && !locale.isEmpty()) {
            Locale deviceLocale = Locale.forLanguageTag(locale);
            Locale.setDefault(deviceLocale);
            RuntimeEnvironment.setQualifiers("+" + deviceLocale.getLanguage()
                    + (deviceLocale.getCountry().isEmpty() ? "" : "-r" + deviceLocale.getCountry()));
        }
        try {
            ActivityController<RiverSDKDemoActivity> controller = Robolectric.buildActivity(RiverSDKDemoActivity.class);
            stack.add(controller);
            frontActivity = controller.get();
            controller.create().start().resume().visible();
            settle();
            Activity activity = controller.get();
            int i = 0;
            while (i < tokens.size()) {
                String call = tokens.get(i++);
                List<String> args = new ArrayList<>();
                while (i < tokens.size() && !isCall(tokens.get(i))) {
                    args.add(tokens.get(i++));
                }
                System.out.println("> " + call + " " + String.join(" ", args));
                Object result = TOUCHES.contains(call) ? touch(call, args) : invoke(activity, call, args);
                settle();
                if (result != null) {
                    System.out.println("< " + result);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static boolean isCall(String token) {
        if (TOUCHES.contains(token)) {
            return true;
        }
        int dot = token.indexOf('.');
        return dot > 0 && CLASSES.containsKey(token.substring(0, dot));
    }

    /**
     * Calls a public method by name, static or on RiverSDKApi.getInstance(), converting each argument to its
     * parameter type (an enum by name, a JSON object for a Bundle, a JSON array for a List, a URI for a Uri or
     * Intent, "null" for null); an Activity or Context parameter gets the launched activity for the Unity bridges
     * and the activity in front for the game's calls, a callback parameter prints what it receives.
     */
    private Object invoke(Activity activity, String call, List<String> args) throws Exception {
        int dot = call.indexOf('.');
        Class<?> cls = Class.forName(CLASSES.get(call.substring(0, dot)));
        String name = call.substring(dot + 1);
        Activity context = cls == RiverSDKApi.class ? frontActivity : activity;
        List<Method> methods = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && (Modifier.isStatic(m.getModifiers()) || cls == RiverSDKApi.class)) {
                methods.add(m);
            }
        }
        // Overloads whose arguments are not all text are tried first: '{...}' is a Bundle where one is taken.
        methods.sort(Comparator.comparingLong(m -> Arrays.stream(m.getParameterTypes()).filter(t -> t == String.class).count()));
        for (Method m : methods) {
            Object[] values = values(m, args, context, call);
            if (values != null) {
                return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : RiverSDKApi.getInstance(), values);
            }
        }
        throw new NoSuchMethodException(call + " with " + args.size() + " argument(s)");
    }

    /** The method's arguments, or null when the given ones do not fit its parameters. */
    private static Object[] values(Method m, List<String> args, Activity context, String call) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int p = 0; p < types.length; p++) {
            Class<?> t = types[p];
            if (t != Object.class && t.isInstance(context)) {
                values[p] = context;
            } else if (t.isInterface() && !t.getName().startsWith("java.")) {
                values[p] = callback(t, call);
            } else if (next == args.size()) {
                return null;
            } else {
                try {
                    values[p] = convert(t, args.get(next++));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return next == args.size() ? values : null;
    }

    private static Object convert(Class<?> t, String a) throws Exception {
        if (a.equals("null") && !t.isPrimitive()) {
            return null;
        } else if (t == String.class) {
            return a;
        } else if (t == int.class || t == Integer.class) {
            return Integer.parseInt(a);
        } else if (t == double.class || t == Double.class) {
            return Double.parseDouble(a);
        } else if (t == boolean.class || t == Boolean.class) {
            if (!a.equals("true") && !a.equals("false")) {
                throw new IllegalArgumentException(a);
            }
            return Boolean.parseBoolean(a);
        } else if (t.isEnum()) {
            return Enum.valueOf(t.asSubclass(Enum.class), a);
        } else if (t == Bundle.class) {
            JSONObject json = new JSONObject(a);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return bundle;
        } else if (t == List.class) {
            JSONArray json = new JSONArray(a);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                list.add(json.getString(i));
            }
            return list;
        } else if ((t == Uri.class || t == Intent.class) && a.contains(":")) {
            return t == Uri.class ? Uri.parse(a) : new Intent(Intent.ACTION_VIEW, Uri.parse(a));
        }
        throw new IllegalArgumentException(t.getName());
    }

    /** A callback that prints each call it receives: "Callback <call> <method>: <arguments>". */
    private static Object callback(Class<?> type, String call) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, arguments) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == arguments[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "Callback " + call;
                default:
                    System.out.println("Callback " + call + " " + method.getName() + ": "
                            + (arguments == null ? "" : Arrays.toString(arguments)));
                    return null;
            }
        });
    }

    /**
     * What a player's finger does: "Tap <text>" clicks the shown view with that text or id name, "LongPress" holds
     * it, "Type <hint> <text>" fills the field with that hint, "Back" presses the back key; in the dialog in front,
     * else in the activity in front.
     */
    private Object touch(String step, List<String> args) {
        Dialog dialog = frontDialog();
        if (step.equals("Back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                frontActivity.onBackPressed();
            }
            return null;
        }
        View root = dialog != null ? dialog.getWindow().getDecorView() : frontActivity.getWindow().getDecorView();
        View view = find(root, args.get(0), step.equals("Type"));
        if (view == null) {
            return "nothing shown with \"" + args.get(0) + "\"";
        }
        // Typing replaces the field's whole text with one setText, with no focus change or key
        // events such as a keyboard would send.
        if (step.equals("Type")) {
            ((EditText) view).setText(args.size() > 1 ? args.get(1) : "");
        } else if (step.equals("LongPress")) {
            view.performLongClick();
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        return null;
    }

    /** The newest dialog showing over the activity in front (or over every activity). */
    private Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (owner == frontActivity || !(owner instanceof Activity))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Prints the page each web view shows: "Page: <url>". */
    private static void pages(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("Page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                pages(((ViewGroup) view).getChildAt(c));
            }
        }
    }

    /**
     * Answers the script a page in front was asked to evaluate, as the renderer would: the pages the server
     * stand-in sends define no function of the SDK's, so the script's question about one is false.
     */
    private boolean answerScripts(View view) {
        if (view instanceof WebView) {
            ValueCallback<String> script = shadowOf((WebView) view).getLastEvaluatedJavascriptCallback();
            if (script != null && answered.add(script)) {
                // Always answers "false" without running the script, unlike a real WebView, whose
                // renderer evaluates it and returns its result.
                script.onReceiveValue("false");
                return true;
            }
        } else if (view instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                if (answerScripts(((ViewGroup) view).getChildAt(c))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text, boolean field) {
        if (view.isShown() && !field && text.equals(idName(view))) {
            return view;
        }
        if (view instanceof TextView && view.isShown() && (view instanceof EditText) == field) {
            CharSequence shown = field ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (shown != null && text.contentEquals(shown)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                View found = find(((ViewGroup) view).getChildAt(c), text, field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The name of the view's id when the app or the framework defines it. */
    private static String idName(View view) {
        int owner = view.getId() >>> 24;
        if (owner != 0x7f && owner != 0x01) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence t = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(view instanceof EditText ? "[" + t + "]" : t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                texts(((ViewGroup) view).getChildAt(c), out);
            }
        }
    }

    /**
     * Runs the main looper, its clock going as the wall clock does, until the SDK's background work has gone quiet,
     * printing what appeared meanwhile.
     */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        long last = quietSince;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (startActivities() || answerScripts(frontActivity.getWindow().getDecorView())) {
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            print();
            Thread.sleep(20);
        }
        print();
    }

    /**
     * Starts, as Android would, each of the app's activities the demo started, over the activity in front, which
     * pauses; prints every intent started. A finished activity pauses, its result goes to the activity that started
     * it, the activity below resumes and the finished one is destroyed.
     */
    private boolean startActivities() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            String url = intent.getStringExtra("URL") != null ? intent.getStringExtra("URL") : intent.getDataString();
            System.out.println("Started: " + target + (url != null ? " " + url : ""));
            // Intents without a component are only printed, unlike Android, which resolves an
            // implicit intent to a matching activity such as a browser or throws
            // ActivityNotFoundException.
            if (intent.getComponent() != null) {
                try {
                    ActivityController<? extends Activity> controller =
                            Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent);
                    stack.add(controller);
                    startIntents.put(controller.get(), intent);
                    starters.put(controller.get(), frontActivity);
                    // The covered activity is only paused, unlike Android, which also stops it
                    // once the new one is shown and restarts it before resuming it on return.
                    stack.get(stack.size() - 2).pause();
                    frontActivity = controller.get();
                    controller.setup();
                    if (url == null) {
                        pages(frontActivity.getWindow().getDecorView());
                    }
                } catch (Exception e) {
                    System.out.println("Start failed: " + target + " " + e);
                }
            }
        }
        while (!stack.isEmpty() && frontActivity.isFinishing()) {
            changed = true;
            ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
            Activity activity = finished.get();
            int resultCode = shadowOf(activity).getResultCode();
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("Finished: " + activity.getClass().getName() + " result " + resultCode
                    + (result != null && result.getExtras() != null ? " " + result.getExtras() : ""));
            finished.pause();
            if (stack.isEmpty()) {
                finished.stop().destroy();
                break; // the game has exited
            }
            frontActivity = stack.get(stack.size() - 1).get();
            try {
                shadowOf(starters.remove(activity)).receiveResult(startIntents.remove(activity), resultCode, result);
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result to deliver
            }
            stack.get(stack.size() - 1).resume();
            finished.stop().destroy();
        }
        return changed;
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (SHOWN_TAGS.contains(item.tag) || item.type >= Log.ERROR) {
                System.out.println("Log " + item.tag + ": " + item.msg);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            List<String> shown = new ArrayList<>();
            texts(dialogs.get(dialogsShown).getWindow().getDecorView(), shown);
            System.out.println("Dialog: " + String.join(" | ", shown));
        }
        List<GameServer.Call> calls = server.getCalls();
        for (; callsShown < calls.size(); callsShown++) {
            String line = calls.get(callsShown).toString();
            System.out.println("Server: " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
        }
    }
}
