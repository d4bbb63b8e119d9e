/*
 * A reusable request description kept in a static singly linked free list. obtain pops the head
 * under POOL_LOCK, or makes a new message when the list is empty. recycle, called by
 * NetDispatcher, clears every field and pushes the message back, unless ten are already pooled;
 * then it is left for the garbage collector.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import org.json.JSONObject;

/**
 * One request handed to NetDispatcher. Messages come from a small pool: obtain one, fill it in and
 * dispatch it; the dispatcher returns it to the pool.
 */
public class NetMessage {

    public static final int METHOD_POST = 1;

    private static final int MAX_POOL_SIZE = 10;
    private static final Object POOL_LOCK = new Object();
    /**
     * Head of the free list, linked through next; it and poolSize are read and written only under
     * POOL_LOCK.
     */
    private static NetMessage pool;
    private static int poolSize;

    private NetMessage next;

    private String url;
    private int method = METHOD_POST;
    private int requestType;
    private RequestEntity requestEntity;
    private JsonCallback<JSONObject> callback;

    private NetMessage() {
    }

    public static NetMessage obtain() {
        synchronized (POOL_LOCK) {
            if (pool != null) {
                NetMessage message = pool;
                pool = message.next;
                message.next = null;
                poolSize--;
                return message;
            }
        }
        // Allocated outside the lock, since a new message is shared with no one yet.
        return new NetMessage();
    }

    /**
     * Clears the message and puts it back in the pool.
     */
    void recycle() {
        // Drops the callback and entity so a pooled message keeps no caller objects alive, and
        // resets method to METHOD_POST, the default a new message has.
        url = null;
        method = METHOD_POST;
        requestType = 0;
        requestEntity = null;
        callback = null;
        synchronized (POOL_LOCK) {
            // With ten already pooled, a further recycled message is not linked and is garbage
            // collected.
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return METHOD_POST, or another value for GET
     */
    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * The caller's label for the kind of request; it travels with the message into the logs.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public RequestEntity getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(RequestEntity requestEntity) {
        this.requestEntity = requestEntity;
    }

    public JsonCallback<JSONObject> getCallback() {
        return callback;
    }

    public void setCallback(JsonCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "NetMessage{url=" + url + ", method=" + method + ", requestType=" + requestType
                + ", params=" + requestEntity + "}";
    }
}
