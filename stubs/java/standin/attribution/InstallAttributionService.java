/*
 * Stand-in for the install-attribution service the SDK starts at init: it gives this install an
 * attribution id and, once started, the install's conversion data. The real service is not
 * available here. The id is computed from the install time, the package name and a random seed
 * stored once; the conversion data from the install referrer the run gives (setInstallReferrer,
 * or the system property "standin.installReferrer", e.g. "utm_source=ads&utm_campaign=spring"),
 * the install time and whether this is the first launch. Conversion data arrives on the
 * service's own worker thread.
 */
package standin.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InstallAttributionService {

    /** Conversion data of the install, or why there is none. */
    public interface ConversionListener {
        void onConversionDataSuccess(Map<String, String> data);

        void onConversionDataFail(String error);
    }

    private static final String PREFS = "standin_attribution";
    private static final String KEY_SEED = "seed";
    private static final String KEY_LAUNCHED = "launched";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "standin-attribution");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile String installReferrer;

    private InstallAttributionService() {
    }

    /** The referrer this install came with; null or "" for an organic install. */
    public static void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    /** "<install time millis>-<19 digits>", the same for the whole install. */
    public static String getAttributionId(Context context) {
        byte[] digest = sha256(context.getPackageName() + ":" + seed(context));
        long number = 0;
        for (int i = 0; i < 8; i++) {
            number = (number << 8) | (digest[i] & 0xff);
        }
        String digits = String.format(Locale.US, "%019d", number & Long.MAX_VALUE);
        return installTime(context) + "-" + digits;
    }

    /** Starts the service; the conversion data goes to listener. */
    public static void start(final Context context, final ConversionListener listener) {
        WORKER.execute(() -> {
            if (context == null) {
                listener.onConversionDataFail("no context");
                return;
            }
            listener.onConversionDataSuccess(conversionData(context));
        });
    }

    private static Map<String, String> conversionData(Context context) {
        Map<String, String> data = new HashMap<>();
        String referrer = installReferrer != null ? installReferrer : System.getProperty("standin.installReferrer", "");
        if (referrer.isEmpty()) {
            data.put("af_status", "Organic");
        } else {
            data.put("af_status", "Non-organic");
            Uri uri = Uri.parse("referrer://install?" + referrer);
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if ("utm_source".equals(name)) {
                    data.put("media_source", value);
                } else if ("utm_campaign".equals(name)) {
                    data.put("campaign", value);
                } else {
                    data.put(name, value);
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        data.put("install_time", format.format(new Date(installTime(context))));
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        data.put("is_first_launch", String.valueOf(!prefs.getBoolean(KEY_LAUNCHED, false)));
        prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
        return data;
    }

    private static long installTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    private static synchronized String seed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String seed = prefs.getString(KEY_SEED, null);
        if (seed == null) {
            seed = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(KEY_SEED, seed).commit();
        }
        return seed;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
