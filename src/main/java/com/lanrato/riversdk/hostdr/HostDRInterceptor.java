/*
 * Records the outcome of each OkHttp call passing through this interceptor in BaseUrlManager,
 * keyed by host and encoded path. A response counts as successful when OkHttp's isSuccessful holds
 * (a 2xx code), and its status message is kept with the record.
 */
package com.lanrato.riversdk.hostdr;

import java.io.IOException;

import com.lanrato.riversdk.core.net.host.dr.model.HostRequestRecord;
import com.lanrato.riversdk.url.BaseUrlManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * sdk 接口请求统计的 OkHttp 的拦截器
 */
public class HostDRInterceptor implements Interceptor {

    private static final String TAG = "HostDROkHttpInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        String path = url.encodedPath();

        try {
            Response response = chain.proceed(request);
            BaseUrlManager.getInstance().recordRequest(
                    new HostRequestRecord(host,
                            path,
                            response.isSuccessful(),
                            response.message()));
            return response;
        } catch (IOException e) {
            BaseUrlManager.getInstance().recordRequest(
                    new HostRequestRecord(host, path, false, e.getMessage()));
            throw e;
        }
    }
}
