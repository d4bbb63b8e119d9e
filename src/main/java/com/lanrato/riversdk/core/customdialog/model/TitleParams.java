/*
 * Mutable holder of a dialog title's text and styling. It has the same fields and background order
 * as ContentParams, and every field is null until set.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Title of a CustomDialog: text, text color and a background, which is taken from the url first,
 * then the color, then the drawable. Colors are strings Color.parseColor reads, e.g. "#FF0000".
 */
public class TitleParams {

    private String text;
    /**
     * Stored unchecked, like bgColor.
     */
    private String textColor;
    /**
     * Stored as given; nothing here checks or loads the url.
     */
    private String bgUrl;
    private String bgColor;
    private Drawable bgDrawable;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }
}
