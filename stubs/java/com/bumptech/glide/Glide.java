/*
 * Stand-in for the Glide image loading library (com.bumptech.glide:glide 4.x), which is
 * published as an AAR needing androidx parts that are not served here. It keeps the calls the SDK
 * makes (Glide.with(ctx).load(url).apply(options).into(view or target)): the url's bitmap is
 * fetched and decoded off the main thread and handed to the view or target on the main thread;
 * the placeholder shows while loading and the error drawable on failure.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    private Glide() {
    }

    /**
     * A new manager each call, tied to no lifecycle, unlike Glide, which keeps one per context and
     * follows it.
     */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
