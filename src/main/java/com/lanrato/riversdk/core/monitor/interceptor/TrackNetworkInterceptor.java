package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Registered with RiverDataMonitor; claims the URLs it wants to handle itself.
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true when this interceptor claims the url
     */
    boolean intercept(String url);
}
