package com.lanrato.riversdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback;

import org.json.JSONObject;

/**
 * Server calls of the social features. The bundle given at creation holds the settings and the
 * base parameters every call sends.
 */
public class SocialApi {
    private final Bundle requestBundle;

    public SocialApi(Bundle requestBundle) {
        this.requestBundle = requestBundle == null ? new Bundle() : new Bundle(requestBundle);
    }

    /**
     * Reports an invite (its request id and the comma-separated ids of the invited friends) to the
     * server (social/invite). Part of the later invite job.
     */
    public void sendInviteRequest(Activity activity, String requestId, String friendIds, Bundle extraParams,
                                  ResultCallback<JSONObject> callback) {
        throw new UnsupportedOperationException("pending");
    }
}
