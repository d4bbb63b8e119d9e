/*
 * Mutable fields with no checks; ShareHandler overwrites imageUrl with an uploaded picture's url.
 */
package com.lanrato.riversdk.sharemodel;

/**
 * A link post for a network: title, text, picture and the link itself.
 */
public class ShareContent {
    public String title;
    public String description;
    public String imageUrl;
    public String contentUrl;
}
