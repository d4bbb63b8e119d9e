/*
 * Decrypts HTTP response bodies in an OkHttp interceptor. The request runs through the rest of the
 * chain first. When a NetDecryptService was given, the whole body text goes to it with the URL,
 * host, path and method, and the response is rebuilt around its result.
 */
package com.lanrato.riversdk.decrypt;

import android.text.TextUtils;

import com.lanrato.riversdk.netdecrypt.NetDecryptService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @desc: 网络解密
 */
public class DecryptInterceptor implements Interceptor {
    private static final String TAG = "DecryptInterceptor";

    private NetDecryptService decryptService;

    public DecryptInterceptor(NetDecryptService service) {
        this.decryptService = service;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // With a null service the response is returned untouched.
        if (decryptService != null) {
            HttpUrl url = request.url();
            String requestMethod = request.method();
            String fullUrl = url.toString();
            String host = url.host();
            String encodedPath = url.encodedPath();

            MediaType contentType = response.body().contentType();
            // string() consumes the body, so every path past here must attach a new body.
            String body = response.body().string();

            if (TextUtils.isEmpty(body)) {
                // An empty body skips decryption and is re-wrapped with its original content type.
                return response.newBuilder().body(ResponseBody.create(contentType, body)).build();
            }

            String decryptedBody = decryptService.decrypt(
                    fullUrl, host,
                    encodedPath, requestMethod, body);

            // The decrypted text is labelled text/plain, whatever type the server sent.
            ResponseBody decryptedResponseBody = ResponseBody.create(MediaType.get("text/plain"), decryptedBody);

            response = response.newBuilder()
                    .body(decryptedResponseBody)
                    .build();
        }
        return response;
    }
}
