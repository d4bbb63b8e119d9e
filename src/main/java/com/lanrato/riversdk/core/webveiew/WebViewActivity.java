/*
 * Hosts one content view for the lifetime of the screen. onCreate turns the intent extras into a
 * DataBundle with defaults filled in and builds the content view by reflection. If asked, it then
 * turns the window into a sized floating window. After that it sets and loads the view, and last
 * it claims its show callback. The static map shared with showViewExtras passes callbacks, which
 * cannot travel inside an intent, from the caller to the screen by id. Back presses and
 * destruction are handed to the content view, and the claimed callback is told only after the view
 * has been destroyed.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.lanrato.riversdk.config.GlobalConfig;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows one web page. The intent extras (see the constants; WebViewLauncher puts them) are copied
 * into the DataBundle given to the content view, which is made by reflection from
 * CONTENT_VIEW_PATH with an (Activity, DataBundle) constructor; then URL is loaded into it.
 * Missing class extras fall back to the global content view, JS bridge and bridge name.
 * SHOW_VIEW_CALLBACK_ID (see showViewExtras) names the ShowViewCallback told when the screen shows
 * and when it closes; FLOAT_POSITION makes the screen a window of FLOAT_WIDTH x FLOAT_HEIGHT pixels
 * at that side of the screen.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    public static final String URL = "URL";
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String SHOW_VIEW_CALLBACK_ID = "SHOW_VIEW_CALLBACK_ID";
    /** "left", "right", "top", "bottom" or "center"; any other value centres the window. */
    public static final String FLOAT_POSITION = "FLOAT_POSITION";
    /** Window width and height in pixels; a value that is not a number fills that dimension. */
    public static final String FLOAT_WIDTH = "FLOAT_WIDTH";
    public static final String FLOAT_HEIGHT = "FLOAT_HEIGHT";

    /**
     * Callbacks waiting for a screen to start, keyed by id. The map is concurrent because
     * showViewExtras may be called from any thread. An entry is removed when a screen claims it.
     */
    private static final Map<String, ShowViewCallback> showViewCallbacks = new ConcurrentHashMap<>();
    /**
     * A counter turned into the ids "1", "2" and so on, so each showViewExtras call gets a new
     * key.
     */
    private static final AtomicInteger callbackIds = new AtomicInteger();

    private IContentView contentView;
    private ShowViewCallback showViewCallback;

    /**
     * Extras that have the screen started with them tell callback when it shows and when it
     * closes; empty for a null callback.
     */
    public static Bundle showViewExtras(ShowViewCallback callback) {
        Bundle extras = new Bundle();
        if (callback != null) {
            String id = String.valueOf(callbackIds.incrementAndGet());
            showViewCallbacks.put(id, callback);
            extras.putString(SHOW_VIEW_CALLBACK_ID, id);
        }
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FixOrientationUtil.setScreenOrientation(this, GlobalLoginDao.getInstance().getScreenOrientation(this));
        // getExtras is null when the intent has no extras; toDataBundle then returns a bundle that
        // holds only the defaults.
        DataBundle dataBundle = toDataBundle(getIntent().getExtras());
        String viewPath = dataBundle.getStringData(CONTENT_VIEW_PATH, GlobalConfig.GLOBAL_WEB_VIEW_CLASS);
        try {
            // The named class must be an IContentView with a public (Activity, DataBundle)
            // constructor. Reflection failures are logged and close the screen before anything is
            // shown.
            contentView = (IContentView) Class.forName(viewPath)
                    .getConstructor(Activity.class, DataBundle.class).newInstance(this, dataBundle);
        } catch (ReflectiveOperationException e) {
            LogHelper.e(TAG, "cannot create content view " + viewPath + ": " + e);
            finish();
            return;
        }
        // An empty FLOAT_POSITION leaves the normal window untouched.
        if (!TextUtils.isEmpty(dataBundle.getStringData(FLOAT_POSITION, ""))) {
            applyFloatWindow(dataBundle);
        }
        setContentView(contentView);
        // A missing URL extra passes the empty string to the content view.
        contentView.loadUrl(dataBundle.getStringData(URL, ""));
        // Uses remove, not get, so the callback is claimed only once. With no id the key is "",
        // which finds nothing because ids start at "1".
        showViewCallback = showViewCallbacks.remove(dataBundle.getStringData(SHOW_VIEW_CALLBACK_ID, ""));
        if (showViewCallback != null) {
            showViewCallback.onViewShow();
        }
    }

    private void applyFloatWindow(DataBundle dataBundle) {
        Window window = getWindow();
        // Each position sits against one edge and is centred on the other axis; for example,
        // "left" gives START | CENTER_VERTICAL. Matching is case-sensitive, so "Left" falls
        // through to the centred default.
        switch (dataBundle.getStringData(FLOAT_POSITION, "")) {
            case "left":
                window.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case "right":
                window.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            case "top":
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case "bottom":
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            default:
                window.setGravity(Gravity.CENTER);
        }
        // For example, FLOAT_WIDTH "600" with no FLOAT_HEIGHT gives a window 600 pixels wide and
        // full height.
        window.setLayout(pixels(dataBundle.getStringData(FLOAT_WIDTH, "")), pixels(dataBundle.getStringData(FLOAT_HEIGHT, "")));
    }

    /**
     * Trims before parsing, so " 320 " gives 320. Text that is not an integer, such as "50%" or
     * "", gives MATCH_PARENT.
     */
    private static int pixels(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Copies the extras (strings, booleans and other Serializable values) and fills in the
     * defaults of the class extras.
     */
    private static DataBundle toDataBundle(Bundle extras) {
        DataBundle dataBundle = new DataBundle();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // String and Boolean are checked before Serializable because both are Serializable
                // as well and would otherwise be stored as plain serializable values. Other types,
                // such as Integer, go into the serializable slot, and values that are not
                // Serializable are dropped.
                if (value instanceof String) {
                    dataBundle.putStringData(key, (String) value);
                } else if (value instanceof Boolean) {
                    dataBundle.putBoolData(key, (Boolean) value);
                } else if (value instanceof Serializable) {
                    dataBundle.putSerializableData(key, (Serializable) value);
                }
            }
        }
        // Defaults are written after the copy, so they only replace an extra that is absent or
        // empty.
        putDefault(dataBundle, CONTENT_VIEW_PATH, GlobalConfig.GLOBAL_WEB_VIEW_CLASS);
        putDefault(dataBundle, JS_METHOD_CLASS_PATH, GlobalConfig.GLOBAL_JS_METHOD_CLASS);
        putDefault(dataBundle, INJECT_OBJECT_NAME, GlobalConfig.SDK_CTRL_NAME);
        return dataBundle;
    }

    private static void putDefault(DataBundle dataBundle, String key, String value) {
        String current = dataBundle.getStringData(key, "");
        // An empty string counts as missing; for example, CONTENT_VIEW_PATH set to "" still gets
        // the global content view.
        if (current == null || current.isEmpty()) {
            dataBundle.putStringData(key, value);
        }
    }

    @Override
    public void onBackPressed() {
        // The content view decides whether back moves within the page or closes the screen. The
        // activity handles back itself only when creation failed before the view existed.
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The content view releases its web view before the callback hears of the dismissal.
        if (contentView != null) {
            contentView.onDestroy(this);
        }
        if (showViewCallback != null) {
            // Only a screen that claimed a callback in onCreate calls it, and it does so once.
            showViewCallback.onViewDismiss();
        }
        super.onDestroy();
    }
}
