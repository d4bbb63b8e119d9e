/*
 * Checks with the licence server whether this install is licensed and reports the outcome as a
 * tracking event. checkAccess draws a random nonce and reads the package name and version code,
 * then sends all three with a listener. When the answer arrives, handleResponse checks the signed
 * data against those same values and picks one of the three RESULT_ strings. It passes that string
 * with the raw code to RiverDataMonitor. Nothing is kept between checks, so each call stands
 * alone.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import standin.licensing.LicenseServer;

/**
 * Asks the licence server whether this install is licensed. The check runs at every init. A
 * refusal does not stop the SDK or the game (init runs the check last, inside its exception
 * guard, and goes on either way): it is logged as a warning and tracked as a
 * "custom_sdk_func"/"license" event so the server side can act on it.
 */
public class PlayLicensingChecker {
    private static final String TAG = "PlayLicensingChecker";

    public static final String RESULT_LICENSED = "licensed";
    public static final String RESULT_NOT_LICENSED = "not_licensed";
    public static final String RESULT_INVALID = "invalid_response";

    private static volatile PlayLicensingChecker instance;

    private final Context context;

    private PlayLicensingChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first call creates the instance and keeps only its application context, so no Activity
     * is held; later callers' contexts are ignored.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends the check with a fresh nonce; the answer is handled when it arrives.
     *
     * @throws PackageManager.NameNotFoundException never for the app's own package
     */
    public void checkAccess() throws PackageManager.NameNotFoundException {
        // A new nonce per call ties the answer to this request; an answer carried over from an
        // earlier check holds a different nonce and fails the prefix test in handleResponse.
        final int nonce = new SecureRandom().nextInt();
        final String packageName = context.getPackageName();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        final long versionCode = packageInfo.getLongVersionCode();
        LicenseServer.checkLicense(context, nonce, packageName, versionCode, new LicenseServer.Listener() {
            @Override
            public void onResponse(int responseCode, String signedData) {
                // The listener captures the nonce, package name and version code, so the expected
                // prefix is rebuilt from exactly the values that were sent.
                handleResponse(responseCode, signedData, nonce + "|" + packageName + "|" + versionCode);
            }
        });
    }

    /**
     * An answer whose signed data does not echo this request is invalid.
     */
    private void handleResponse(int responseCode, String signedData, String request) {
        String result;
        // The signed data must start with code, nonce, package and version joined by "|", plus a
        // trailing "|": for code 5, nonce 42, package com.example.game and version 7 the prefix is
        // "5|42|com.example.game|7|". Null or any other data gives RESULT_INVALID whatever the
        // code is.
        if (signedData == null || !signedData.startsWith(responseCode + "|" + request + "|")) {
            result = RESULT_INVALID;
            LogHelper.w(TAG, "licence answer does not match the request: " + signedData);
        } else if (responseCode == LicenseServer.LICENSED) {
            result = RESULT_LICENSED;
            LogHelper.i(TAG, "licence check passed");
        } else {
            result = RESULT_NOT_LICENSED;
            LogHelper.w(TAG, "licence refused (code " + responseCode + "): this install is not licensed;"
                    + " the refusal is tracked and the SDK keeps running");
        }
        // The raw code is sent in all three cases, so an invalid answer still shows which code
        // came back.
        Map<String, Object> data = new HashMap<>();
        data.put("result", result);
        data.put("code", responseCode);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "license", data);
    }
}
