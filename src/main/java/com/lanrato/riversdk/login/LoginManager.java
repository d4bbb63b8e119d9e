/*
 * Implementations answer through the ResultCallback passed to each call, with a code and a string
 * map. GlobalLoginManager holds one and forwards the game's calls to it.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;

import java.util.Map;

/**
 * One way of logging in, chosen by GlobalLoginManager from the user mode. Every result reaches the
 * callback as a map of strings.
 */
public interface LoginManager {

    void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback);

    void login(Activity activity, UserType userType, DataBundle extraParams, ResultCallback<Map<String, String>> callback);

    void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback);

    /**
     * The host's activity results. Platform sign-ins started with startActivityForResult answer
     * here.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void presentLoginView(Activity activity);

    void dispose(Context context);

    /**
     * Ends only the platform's own session, unlike logout, which forgets the SDK login.
     */
    void platformLogout(Context context, UserType userType, ResultCallback<Map<String, String>> callback);

    /** extraParams holds LOGIN_USERNAME and LOGIN_PWD. */
    void register(Activity activity, DataBundle extraParams, ResultCallback<Map<String, String>> callback);

    /** The callback a login started from the login view answers (the game's request in progress). */
    void setLoginCallback(ResultCallback<Map<String, String>> callback);

    /** Binds an account of the platform to the logged-in user. */
    void bind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback);

    /** Removes the platform's binding from the logged-in user. */
    void unbind(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback);
}
