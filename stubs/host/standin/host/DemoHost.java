package standin.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.kylin.demo.RiverSDKDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host that loads the demo (the Unity engine on a device): under Robolectric it starts the
 * game-server stand-in, launches RiverSDKDemoActivity (create, start, resume), then performs the Unity calls
 * listed in target/demo.args (one token a line: "Class.method" followed by its arguments), each invoked by name
 * as Unity's CallStatic does ("Tap <text>" and "Type <hint> <text>" are a player's touches), and prints the
 * demo's log lines, every UnitySendMessage line, toast and dialog, and every request the server stand-in receives; the app's activities the demo starts are started as Android would.
 * The device has one sensor, an accelerometer.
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
    }

    private int logsShown;
    private int toastsShown;
    private int callsShown;
    private int dialogsShown;
    private Activity frontActivity;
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
        try {
            ActivityController<RiverSDKDemoActivity> controller = Robolectric.buildActivity(RiverSDKDemoActivity.class);
            controller.create().start().resume();
            settle();
            Activity activity = controller.get();
            frontActivity = activity;
            int i = 0;
            while (i < tokens.size()) {
                String call = tokens.get(i++);
                List<String> args = new ArrayList<>();
                while (i < tokens.size() && !isCall(tokens.get(i))) {
                    args.add(tokens.get(i++));
                }
                System.out.println("> " + call + " " + String.join(" ", args));
                Object result = call.equals("Tap") || call.equals("Type") ? touch(call, args) : invoke(activity, call, args);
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
        if (token.equals("Tap") || token.equals("Type")) {
            return true;
        }
        int dot = token.indexOf('.');
        return dot > 0 && CLASSES.containsKey(token.substring(0, dot));
    }

    /** Calls a public static method by name, converting each argument to its parameter type; an Activity parameter gets the launched activity. */
    private static Object invoke(Activity activity, String call, List<String> args) throws Exception {
        int dot = call.indexOf('.');
        Class<?> cls = Class.forName(CLASSES.get(call.substring(0, dot)));
        String name = call.substring(dot + 1);
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            int activityParams = 0;
            for (Class<?> t : types) {
                if (Activity.class.isAssignableFrom(t)) {
                    activityParams++;
                }
            }
            if (types.length - activityParams != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int p = 0; p < types.length; p++) {
                if (Activity.class.isAssignableFrom(types[p])) {
                    values[p] = activity;
                } else {
                    String a = args.get(next++);
                    values[p] = types[p] == int.class ? Integer.parseInt(a)
                            : types[p] == boolean.class ? Boolean.parseBoolean(a)
                            : types[p] == double.class ? Double.parseDouble(a) : a;
                }
            }
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException(call + " with " + args.size() + " argument(s)");
    }

    /**
     * What a player's finger does: "Tap <text>" clicks the shown view with that text, "Type <hint> <text>" fills the
     * field with that hint; in the dialog in front, else in the activity in front.
     */
    private Object touch(String step, List<String> args) {
        View view = find(front(), args.get(0), step.equals("Type"));
        if (view == null) {
            return "nothing shown with \"" + args.get(0) + "\"";
        }
        if (step.equals("Type")) {
            ((EditText) view).setText(args.size() > 1 ? args.get(1) : "");
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        return null;
    }

    private View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return frontActivity.getWindow().getDecorView();
    }

    private static View find(View view, String text, boolean field) {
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

    /** Runs the main looper until the SDK's background work has gone quiet, printing what appeared meanwhile. */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (startActivities()) {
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

    /** Starts, as Android would, each of the app's activities the demo started; prints every intent started. */
    private boolean startActivities() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started = true;
            String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            String url = intent.getStringExtra("URL") != null ? intent.getStringExtra("URL") : intent.getDataString();
            System.out.println("Started: " + target + (url != null ? " " + url : ""));
            if (intent.getComponent() != null) {
                try {
                    frontActivity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
                } catch (Exception e) {
                    System.out.println("Start failed: " + target + " " + e);
                }
            }
        }
        return started;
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
