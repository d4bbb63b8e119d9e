/*
 * Performs a blocking POST with the same flow as SyncGetRequest: validate the message, send its
 * URL and parameters through the inherited httpClient, and wrap the result or the IOException
 * message in a NetResponse.
 */
package com.lanrato.riversdk.syncrequest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.proxy.ProxyBase;

import java.io.IOException;

import okhttp3.Response;

public class SyncPostRequest extends BaseRequest{
    private static String TAG = "SyncPostRequest";

    public SyncPostRequest(ProxyBase proxy) {
        super(proxy);
    }

    @Override
    public NetResponse process(NetMessage params) {
        LogHelper.d(TAG, "request message=" + params);
        if (!isValid(params)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            return new NetResponse("invalid message");
        }
        try {
            // Same call chain as the GET version except for post(); the parameters go through
            // params and the URL is also the tag.
            Response response =  httpClient.post().url(params.getUrl())
                    .tag(params.getUrl())
                    .params(params.getParams())
                    .execute();
            return new NetResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new NetResponse(e.getMessage());
        }
    }
}
