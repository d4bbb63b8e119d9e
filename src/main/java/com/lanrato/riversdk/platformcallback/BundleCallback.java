package com.lanrato.riversdk.platformcallback;

/**
 * Answer of a social sign-in; the result is a Bundle of account keys (see RequestKeys).
 */
public interface BundleCallback<T> extends PlatformCallback<T> {
}
