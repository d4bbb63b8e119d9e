/*
 * Stand-in for Glide's RequestOptions (see com/bumptech/glide/Glide.java): placeholder and error
 * drawables (as drawables or resource ids) and center cropping.
 */
package com.bumptech.glide.request;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestOptions {

    private Drawable placeholderDrawable;
    private int placeholderId;
    private Drawable errorDrawable;
    private int errorId;
    private boolean centerCrop;

    public RequestOptions placeholder(int resourceId) {
        this.placeholderId = resourceId;
        this.placeholderDrawable = null;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        this.placeholderDrawable = drawable;
        this.placeholderId = 0;
        return this;
    }

    public RequestOptions error(int resourceId) {
        this.errorId = resourceId;
        this.errorDrawable = null;
        return this;
    }

    public RequestOptions error(Drawable drawable) {
        this.errorDrawable = drawable;
        this.errorId = 0;
        return this;
    }

    /**
     * Only a flag that into(ImageView) turns into a scale type, so loads into a Target are never
     * cropped; Glide's centerCrop adds a bitmap transformation for every target.
     */
    public RequestOptions centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public Drawable resolvePlaceholder(Context context) {
        return resolve(context, placeholderDrawable, placeholderId);
    }

    public Drawable resolveError(Context context) {
        return resolve(context, errorDrawable, errorId);
    }

    private static Drawable resolve(Context context, Drawable drawable, int resourceId) {
        if (drawable != null) {
            return drawable;
        }
        return resourceId != 0 ? context.getResources().getDrawable(resourceId, context.getTheme()) : null;
    }
}
