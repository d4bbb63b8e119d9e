package com.lanrato.riversdk.core.facebook.social.model;

/**
 * What the game asks to share on Facebook or LINE: title, text, link and picture.
 */
public class FacebookShareContent {
    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "FacebookShareContent{title=" + title + ", description=" + description + ", linkUrl=" + linkUrl
                + ", imageUrl=" + imageUrl + "}";
    }
}
