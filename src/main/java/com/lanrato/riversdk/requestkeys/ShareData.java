/*
 * Plain public fields with no checks; SocialShareHelper.share hands all four to the network.
 */
package com.lanrato.riversdk.requestkeys;

/**
 * What a social share posts: title, text, link and picture.
 */
public class ShareData {
    public String title;
    public String description;
    public String linkUrl;
    public String imageUrl;
}
