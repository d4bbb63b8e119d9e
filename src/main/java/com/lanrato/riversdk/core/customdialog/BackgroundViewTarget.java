/*
 * Glide view target that applies a loaded Drawable as a View's background rather than as an image,
 * so any kind of view can be filled from a url.
 */
package com.lanrato.riversdk.core.customdialog;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that puts the loaded image (or the error placeholder) as the view's background,
 * e.g. for dialog buttons whose background comes from a url.
 */
public class BackgroundViewTarget extends CustomViewTarget<View, Drawable> {

    public BackgroundViewTarget(View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The transition argument is not used, so the image is applied directly.
        view.setBackground(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A missing placeholder keeps the current background.
        if (errorDrawable != null) {
            view.setBackground(errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // Glide calls this when the request is cleared, and the old drawable must not stay on the
        // view after that. It is replaced by the placeholder, which removes the background when
        // null.
        view.setBackground(placeholder);
    }
}
