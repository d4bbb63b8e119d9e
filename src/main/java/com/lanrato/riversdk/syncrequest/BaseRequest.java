/*
 * Abstract base for requests built on HttpRequest: a subclass is constructed with a ProxyBase and
 * turns one NetMessage into one NetResponse in process().
 */
package com.lanrato.riversdk.syncrequest;

import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.http.HttpRequest;
import com.lanrato.riversdk.proxy.ProxyBase;

/**
 * 底层使用okhttp进行网络请求的基类，在使用的时候，实现自己的request和response的校验和解析
 *
 */
public abstract class BaseRequest extends HttpRequest {
    public BaseRequest(ProxyBase proxy) {
        super(proxy);
    }

    public abstract NetResponse process(NetMessage paramsMessage);
}
