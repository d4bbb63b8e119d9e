/*
 * Mutable holder of one dialog button's look and click action. It is filled through setters, holds
 * no logic, and every field is null until set.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * A CustomDialog button: text, text color, background (url first, then color, then drawable) and
 * what a click does: action "openWebview", "openBrowser" (both open link), "exit" or "close".
 * Colors are strings Color.parseColor reads, e.g. "#FF0000".
 */
public class BtnParams {

    private String text;
    /**
     * Stored unchecked; a string Color.parseColor cannot read is not rejected by this setter.
     */
    private String textColor;
    private String bgUrl;
    private String bgColor;
    private Drawable bgDrawable;
    private String action;
    /**
     * Target of the two open actions. Nothing here checks that it is set when one of those actions
     * is chosen.
     */
    private String link;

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
