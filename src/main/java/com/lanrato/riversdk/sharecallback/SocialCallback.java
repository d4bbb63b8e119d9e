package com.lanrato.riversdk.sharecallback;

import com.lanrato.riversdk.platformcallback.PlatformCallback;

/**
 * Answer of a social share, invite or friend-list call.
 */
public interface SocialCallback<T> extends PlatformCallback<T> {
}
