package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.handler.LoginEventSink;

import java.util.Map;

/**
 * The SDK login view's types.
 */
public class GlobalLoginView {

    /**
     * Receives the result of a login started from a login view or dialog. Subclasses may take
     * over single codes and hand the rest to these methods.
     */
    public static class LoginViewListener implements ResultCallback<Map<String, String>> {

        protected final Activity activity;

        protected final LoginEventSink eventSink;

        public LoginViewListener(Activity activity, LoginEventSink eventSink) {
            this.activity = activity;
            this.eventSink = eventSink;
        }

        @Override
        public void onSuccess(int code, Map<String, String> data) {
            throw new UnsupportedOperationException("pending");
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new UnsupportedOperationException("pending");
        }

        @Override
        public void onError(int code, String msg) {
            throw new UnsupportedOperationException("pending");
        }
    }
}
