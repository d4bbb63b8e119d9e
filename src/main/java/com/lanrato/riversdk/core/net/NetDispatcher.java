/*
 * Executes a NetMessage: it copies the message's url, method, entity and callback, then returns
 * the message to NetMessage's pool. It then sends a single-attempt request through NetworkClient,
 * whose callback runs on the network thread.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import org.json.JSONObject;

/**
 * Sends NetMessages through NetworkClient. The callback runs on the network thread.
 */
public class NetDispatcher {

    private static final String TAG = "NetDispatcher";

    private static volatile NetDispatcher instance;

    private NetDispatcher() {
    }

    public static NetDispatcher getInstance() {
        if (instance == null) {
            synchronized (NetDispatcher.class) {
                if (instance == null) {
                    instance = new NetDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the message, returns it to the pool and sends the request it described.
     */
    public void dispatch(NetMessage message) {
        LogHelper.d(TAG, "dispatch " + message);
        String url = message.getUrl();
        // Any method value other than METHOD_POST sends a GET, with the entity as query
        // parameters.
        boolean post = message.getMethod() == NetMessage.METHOD_POST;
        RequestEntity entity = message.getRequestEntity();
        JsonCallback<JSONObject> callback = message.getCallback();
        // The fields are read first because recycle clears them and another thread may then obtain
        // and refill the message; the caller must not touch it after dispatch.
        message.recycle();
        NetworkClient.getInstance().send(url, entity, post, false, 0, callback);
    }
}
