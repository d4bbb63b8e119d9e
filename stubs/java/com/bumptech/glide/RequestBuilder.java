/*
 * Stand-in for Glide's RequestBuilder (see Glide.java). The bitmap at the url is read with
 * HttpURLConnection and decoded by BitmapFactory on a background thread; results are delivered on
 * the main thread.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> {

    /**
     * Every load runs in turn on this one thread and is fetched afresh each time, with none of the
     * memory or disk caching Glide keeps.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "glide-standin-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String url;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        this.options = requestOptions;
        return this;
    }

    /**
     * Shows the placeholder, then the loaded bitmap (center-cropped when asked) or the error
     * drawable.
     */
    public void into(final ImageView view) {
        // Unlike Glide, nothing here checks for the main thread or cancels an earlier load into
        // the same view, so a slower earlier result can land over a newer one.
        Drawable placeholder = options.resolvePlaceholder(context);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        load(new Result() {
            @Override
            public void onLoaded(Drawable drawable) {
                // Center crop only sets the view's scale type; Glide crops the bitmap itself.
                if (options.isCenterCrop()) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                view.setImageDrawable(drawable);
            }

            @Override
            public void onFailed(Drawable error) {
                if (error != null) {
                    view.setImageDrawable(error);
                }
            }
        });
    }

    /**
     * Tells the target the load started (with the placeholder), then gives it the drawable or
     * the error drawable.
     */
    @SuppressWarnings("unchecked")
    public <Y extends Target<TranscodeType>> Y into(final Y target) {
        target.onLoadStarted(options.resolvePlaceholder(context));
        load(new Result() {
            @Override
            public void onLoaded(Drawable drawable) {
                target.onResourceReady((TranscodeType) drawable, null);
            }

            @Override
            public void onFailed(Drawable error) {
                target.onLoadFailed(error);
            }
        });
        return target;
    }

    private interface Result {
        void onLoaded(Drawable drawable);

        void onFailed(Drawable error);
    }

    private void load(final Result result) {
        LOADER.execute(() -> {
            final Bitmap bitmap = fetch(url);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bitmap != null) {
                    result.onLoaded(new BitmapDrawable(context.getResources(), bitmap));
                } else {
                    result.onFailed(options.resolveError(context));
                }
            });
        });
    }

    /**
     * The decoded bitmap at url, or null when it cannot be read or decoded.
     */
    private static Bitmap fetch(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | ClassCastException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
