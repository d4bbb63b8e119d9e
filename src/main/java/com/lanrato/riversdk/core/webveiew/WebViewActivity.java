package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.config.GlobalConfig;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

import java.io.Serializable;

/**
 * Shows one web page. The intent extras (see the constants; WebViewLauncher puts them) are copied
 * into the DataBundle given to the content view, which is made by reflection from
 * CONTENT_VIEW_PATH with an (Activity, DataBundle) constructor; then URL is loaded into it.
 * Missing class extras fall back to the global content view, JS bridge and bridge name.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    public static final String URL = "URL";
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";

    private IContentView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DataBundle dataBundle = toDataBundle(getIntent().getExtras());
        String viewPath = dataBundle.getStringData(CONTENT_VIEW_PATH, GlobalConfig.GLOBAL_WEB_VIEW_CLASS);
        try {
            contentView = (IContentView) Class.forName(viewPath)
                    .getConstructor(Activity.class, DataBundle.class).newInstance(this, dataBundle);
        } catch (ReflectiveOperationException e) {
            LogHelper.e(TAG, "cannot create content view " + viewPath + ": " + e);
            finish();
            return;
        }
        setContentView(contentView);
        contentView.loadUrl(dataBundle.getStringData(URL, ""));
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
                if (value instanceof String) {
                    dataBundle.putStringData(key, (String) value);
                } else if (value instanceof Boolean) {
                    dataBundle.putBoolData(key, (Boolean) value);
                } else if (value instanceof Serializable) {
                    dataBundle.putSerializableData(key, (Serializable) value);
                }
            }
        }
        putDefault(dataBundle, CONTENT_VIEW_PATH, GlobalConfig.GLOBAL_WEB_VIEW_CLASS);
        putDefault(dataBundle, JS_METHOD_CLASS_PATH, GlobalConfig.GLOBAL_JS_METHOD_CLASS);
        putDefault(dataBundle, INJECT_OBJECT_NAME, GlobalConfig.SDK_CTRL_NAME);
        return dataBundle;
    }

    private static void putDefault(DataBundle dataBundle, String key, String value) {
        String current = dataBundle.getStringData(key, "");
        if (current == null || current.isEmpty()) {
            dataBundle.putStringData(key, value);
        }
    }

    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.onDestroy(this);
        }
        super.onDestroy();
    }
}
