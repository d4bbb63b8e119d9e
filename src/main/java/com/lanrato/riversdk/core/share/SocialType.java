/*
 * Five fixed constants; their ordinals follow the order declared here.
 */
package com.lanrato.riversdk.core.share;

/**
 * The social networks the game can share to, invite on or track share events for.
 */
public enum SocialType {
    FACEBOOK_TYPE,
    MESSENGER_TYPE,
    TWITTER_TYPE,
    KAKAO_TYPE,
    LINE_TYPE
}
