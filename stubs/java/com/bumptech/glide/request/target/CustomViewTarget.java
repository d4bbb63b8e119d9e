/*
 * Stand-in for Glide's CustomViewTarget (see com/bumptech/glide/Glide.java): a Target bound to a
 * view; subclasses apply the resource, the error drawable, and clearing.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.transition.Transition;

public abstract class CustomViewTarget<T extends View, Z> implements Target<Z> {

    protected final T view;

    /**
     * Measures nothing, unlike Glide's, which waits for the view's laid-out size before loading.
     */
    public CustomViewTarget(T view) {
        this.view = view;
    }

    /**
     * Called when a load starts; like Glide, the base leaves the view as it is.
     */
    protected void onResourceLoading(Drawable placeholder) {
    }

    protected abstract void onResourceCleared(Drawable placeholder);

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        onResourceLoading(placeholder);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        onResourceCleared(placeholder);
    }

    @Override
    public abstract void onLoadFailed(Drawable errorDrawable);

    @Override
    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);
}
