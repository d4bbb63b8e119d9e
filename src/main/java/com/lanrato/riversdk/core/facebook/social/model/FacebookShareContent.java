/*
 * Read-only carrier of a share request. It has getters only, and toString spells out every field
 * for logging.
 */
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

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        // Null fields appear as the text "null", since string concatenation converts them.
        return "FacebookShareContent{title=" + title + ", description=" + description + ", linkUrl=" + linkUrl
                + ", imageUrl=" + imageUrl + "}";
    }
}
