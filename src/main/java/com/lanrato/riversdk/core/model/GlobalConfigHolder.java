/*
 * Holds one process-wide config bundle and the application context, and reports facts about the
 * app, the device and this install. initConfig must run first: it keeps the application context
 * and the config class name, then loadConfig builds that class by reflection and lets it write
 * into the shared bundle. updateConfig repeats the load with the same class. Every config getter
 * hands out that one mutable bundle, so a change made through any of them is seen through all. The
 * app and device getters read appContext directly, so they throw a NullPointerException if called
 * before initConfig.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.login2.AuthTokenStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The SDK config and the install's identity. The config is one DataBundle, filled from the
 * manifest meta-data by the config class named in initConfig; getConfig, getSdkConfig,
 * getConfigData, getDataBundle, getGameParams, getRuntimeData, getPrefStore and getAdSdkParams
 * all return that same bundle. The other getters describe the app, the device and this install.
 */
public class GlobalConfigHolder {
    private static final String TAG = "GlobalConfigHolder";
    private static final String STORAGE_NAME = "RIVERSDK_CONFIG_SP_STORAGE";
    private static final String KEY_INSTALL_UNIQUE_ID = "PREF_INSTALL_UNIQUE_ID";
    private static final String PLATFORM = "android";

    /**
     * Volatile so the double-checked locking in getInstance lets other threads see a fully built
     * instance.
     */
    private static volatile GlobalConfigHolder instance;

    /**
     * Final and never replaced. loadConfig writes into it, so references already handed out stay
     * current.
     */
    private final DataBundle config = new DataBundle();
    private volatile Context appContext;
    private volatile String configClassName;
    /**
     * Starts as "", and setDeviceId maps null to "", so getDeviceId and the fallback in
     * getDeviceUniqueId never return null.
     */
    private volatile String deviceId = "";

    private GlobalConfigHolder() {
    }

    public static GlobalConfigHolder getInstance() {
        if (instance == null) {
            synchronized (GlobalConfigHolder.class) {
                if (instance == null) {
                    instance = new GlobalConfigHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and fills the config with the config class of that name
     * (a public no-argument SDKConfig).
     */
    public void initConfig(Context context, String className) {
        // The application context is kept instead of the caller's, so an activity passed here is
        // not held beyond its life.
        appContext = context.getApplicationContext();
        configClassName = className;
        loadConfig();
    }

    /**
     * Reads the config again with the class given to initConfig; values of the same keys are
     * replaced, others kept.
     */
    public void updateConfig(Context context) {
        // Takes the context only when none is kept yet; an earlier context stays.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Without this check Class.forName would be given a null name. Returning leaves the
        // current bundle untouched.
        if (configClassName == null) {
            LogHelper.w(TAG, "updateConfig before initConfig: no config class to read with");
            return;
        }
        loadConfig();
    }

    /**
     * Synchronized so two loads never write into the bundle at once. A load does not clear the
     * bundle, so keys the class no longer writes keep their old values.
     */
    private synchronized void loadConfig() {
        SDKConfig loader;
        try {
            // The class needs an accessible no-argument constructor and must extend SDKConfig.
            // Otherwise the reflection error or ClassCastException is logged and rethrown as
            // IllegalStateException, so a wrong name makes init fail with an exception.
            loader = (SDKConfig) Class.forName(configClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogHelper.exception(TAG, e);
            throw new IllegalStateException("cannot load config class " + configClassName, e);
        }
        loader.load(appContext, config);
    }

    /** The application context given to initConfig, null before. */
    public Context getContext() {
        return appContext;
    }

    // ---- the config bundle ----

    public DataBundle getConfig() {
        return config;
    }

    public DataBundle getSdkConfig() {
        return config;
    }

    public DataBundle getConfigData() {
        return config;
    }

    public DataBundle getDataBundle() {
        return config;
    }

    public DataBundle getGameParams() {
        return config;
    }

    public DataBundle getRuntimeData() {
        return config;
    }

    public DataBundle getPrefStore() {
        return config;
    }

    /** The settings the ad (attribution) SDK is started with. */
    public DataBundle getAdSdkParams() {
        return config;
    }

    /** GAMECODE of the config, "" when not set. */
    public String getGameCode() {
        return config.getStringData("GAMECODE", "");
    }

    /** The key request signs are made with: SECRETKEY of the config, "" when not set. */
    public String getSignKey() {
        return config.getStringData("SECRETKEY", "");
    }

    // ---- identity ----

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A random id made on the first start of this install and kept until the app's data is
     * cleared.
     */
    public synchronized String getInstallUniqueId() {
        // The method is synchronized so two first callers cannot both find no id and store two
        // different ones. Every later call reads the stored id back.
        String id = PrefsHelper.getString(appContext, STORAGE_NAME, KEY_INSTALL_UNIQUE_ID, "");
        if (StringUtils.isEmpty(id)) {
            // A random UUID string of 36 characters with hyphens, made only when the stored value
            // is empty.
            id = UUID.randomUUID().toString();
            PrefsHelper.putString(appContext, STORAGE_NAME, KEY_INSTALL_UNIQUE_ID, id);
        }
        return id;
    }

    /** The id of this install as given to the game. */
    public String getUniqueId() {
        return getInstallUniqueId();
    }

    /**
     * The Android id of the device (per device, user and signing key); the device id when the
     * system gives none.
     */
    public String getDeviceUniqueId() {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty. In that case the id from setDeviceId is used, which is
        // "" if none was set.
        return StringUtils.isEmpty(androidId) ? deviceId : androidId;
    }

    /** The Google advertising id kept by the login store, "" when none is known. */
    public String getGpid() {
        // A new AuthTokenStore is made on each call, and the value comes from its storage, not
        // from this class.
        return new AuthTokenStore().getGpid(appContext);
    }

    public String getPlatform() {
        return PLATFORM;
    }

    // ---- app ----

    public String getPackageName() {
        return appContext.getPackageName();
    }

    private PackageInfo packageInfo() {
        try {
            // Flags 0 asks only for the basic package info, which holds the version and the
            // install time read below.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the application's own package is always installed
            throw new IllegalStateException(e);
        }
    }

    /** The app's version name. */
    public String getPackageVersion() {
        String name = packageInfo().versionName;
        // versionName is null when the manifest sets none, so "" is returned instead.
        return name == null ? "" : name;
    }

    /** The app's version code. */
    public String getVersionNum() {
        PackageInfo info = packageInfo();
        // From API 28 the long version code is used, which also carries versionCodeMajor in its
        // high 32 bits; below that, the int versionCode. For example, versionCode 42 with no major
        // part gives "42" either way.
        return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
    }

    /** When the app was first installed, in milliseconds since the epoch. */
    public String getInstallTime() {
        return String.valueOf(packageInfo().firstInstallTime);
    }

    // ---- device ----

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device language, e.g. "en". */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The country of the device's locale, e.g. "US". */
    public String getArea() {
        return Locale.getDefault().getCountry();
    }

    /** The SIM's country (upper case), else the country of the device's locale. */
    public String getCountry() {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The TelephonyManager can be missing on devices without telephony, and the SIM country is
        // empty without a SIM. Both cases fall back to the locale country.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (StringUtils.isEmpty(country)) {
            return getArea();
        }
        // The SIM gives a lower-case ISO code such as "us". Upper-casing with Locale.US makes it
        // "US", like getArea, without locale-specific case rules.
        return country.toUpperCase(Locale.US);
    }

    /** Battery charge in percent, "" when the device does not tell it. */
    public String getBattery() {
        BatteryManager bm = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
        int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Integer.MIN_VALUE is the documented "not supported" answer
        return percent == Integer.MIN_VALUE ? "" : String.valueOf(percent);
    }

    /** The screen's long side divided by its short side, e.g. "2.17". */
    public String getScreenRatio() {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // Taking the long side over the short side makes the ratio the same in portrait and
        // landscape.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A zero side would make the division give infinity or NaN, so "" is returned instead.
        if (shortSide == 0) {
            return "";
        }
        // For example, 1080 by 2340 pixels gives 2340 / 1080 = 2.1666…, printed as "2.17".
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.2f", longSide / (double) shortSide);
    }

    /**
     * The device part sent with SDK function requests.
     */
    public JSONObject getDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            // This is the field set by setDeviceId, not the Android id that getDeviceUniqueId
            // returns.
            json.put("deviceId", deviceId);
            json.put("platform", PLATFORM);
            json.put("brand", Build.BRAND);
            json.put("model", getPhoneModel());
            json.put("systemVersion", getSystemVersion());
            json.put("language", getLanguage());
            // getCountry prefers the SIM country, so this can differ from the locale country that
            // getArea gives.
            json.put("country", getCountry());
            json.put("packageName", getPackageName());
            json.put("packageVersion", getPackageVersion());
        } catch (JSONException e) {
            // On a JSON error the fields put so far are still returned.
            LogHelper.w(TAG, e);
        }
        return json;
    }
}
