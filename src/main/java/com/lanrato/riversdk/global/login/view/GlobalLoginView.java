/*
 * Builds the login dialog from layout resources and sends every result through one
 * LoginViewListener. Account, guest and platform buttons call login, which chooses between a fresh
 * login and an account switch based on the stored logon status; register goes straight to
 * GlobalLoginManager. The listener's event sink is wired so that an accepted result dismisses the
 * dialog, while failures and errors only show a toast and leave it open.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.handler.EventCallback;
import com.lanrato.riversdk.handler.LoginEventSink;
import com.lanrato.riversdk.login.GlobalLoginManager;

import java.util.Map;

/**
 * The SDK login view: account and password with login and register, guest login, and one button
 * per platform type of the string-array g1_sdk_third_login_type_array. It closes once a login
 * went through; refusals and errors are shown and the view stays for another try. While a user is
 * logged in, a login here switches the account (GlobalLoginManager.switchPlatAccount).
 */
public class GlobalLoginView extends Dialog {
    private static final String TAG = "GlobalLoginView";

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

        /** The login went through: the request waiting on the view is accepted. */
        @Override
        public void onSuccess(int code, Map<String, String> data) {
            // Either the sink or its callback may be missing; then a success does nothing and no
            // view closes.
            if (eventSink != null && eventSink.getCallback() != null) {
                eventSink.getCallback().onAccepted();
            }
        }

        /** The server refused the login: its message is shown and the failure counted. */
        @Override
        public void onFailure(int code, String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            // Only refusals reach the too-many-failures check; onError shows the message alone.
            GlobalLoginManager.getInstance().showLoginFailTooManyDialog(activity);
        }

        @Override
        public void onError(int code, String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private final Activity activity;
    private final TextView accountView;
    private final TextView passwordView;
    private final LoginViewListener listener;

    public GlobalLoginView(final Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // In this class only the accepted callback calls dismiss; back presses and outside touches
        // do not close the view.
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_login_view"));
        accountView = findViewById(ResourceUtils.getId(activity, "g1_login_account"));
        passwordView = findViewById(ResourceUtils.getId(activity, "g1_login_password"));
        // onRefused is empty, so a refused request leaves the view open.
        listener = new LoginViewListener(activity, new LoginEventSink(new EventCallback() {
            @Override
            public void onAccepted() {
                dismiss();
            }

            @Override
            public void onRefused() {
            }
        }));

        findViewById(ResourceUtils.getId(activity, "g1_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(UserType.NORMAL_TYPE);
            }
        });
        findViewById(ResourceUtils.getId(activity, "g1_login_register_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register reads the same two trimmed fields as account login and reports through
                // the same listener, so its results are handled the same way.
                GlobalLoginManager.getInstance().register(activity, text(accountView), text(passwordView), listener);
            }
        });
        findViewById(ResourceUtils.getId(activity, "g1_login_guest_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(UserType.ANYNOMOUS_TYPE);
            }
        });
        ViewGroup thirdButtons = findViewById(ResourceUtils.getId(activity, "g1_login_third_container"));
        // One button per array entry, in array order. An entry whose type gets no label from
        // labelResName gets no button. Each click listener captures its own final type.
        for (String item : ResourceUtils.getStringArray(activity, "g1_sdk_third_login_type_array")) {
            final UserType type = UserType.toUserType(item);
            String label = labelResName(type);
            if (label == null) {
                continue;
            }
            Button button = new Button(activity);
            button.setText(ResourceUtils.getString(activity, label));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(type);
                }
            });
            thirdButtons.addView(button);
        }
    }

    private void login(UserType type) {
        LogHelper.d(TAG, "login type=" + type);
        DataBundle bundle = new DataBundle();
        // Only account login sends the typed name and password. Guest and platform logins send a
        // bundle without them.
        if (type == UserType.NORMAL_TYPE) {
            bundle.putStringData("LOGIN_USERNAME", text(accountView));
            bundle.putStringData("LOGIN_PWD", text(passwordView));
        }
        // With a stored logon, the type goes into the bundle as USERTYPE, because
        // switchPlatAccount takes no type argument; otherwise doLoginAction gets the type
        // directly.
        if (GlobalLoginDao.getInstance().isLogonStatus(activity)) {
            bundle.putStringData("USERTYPE", type.toString());
            GlobalLoginManager.getInstance().switchPlatAccount(activity, bundle, listener);
        } else {
            GlobalLoginManager.getInstance().doLoginAction(activity, type, bundle, listener);
        }
    }

    private static String text(TextView view) {
        // Trimmed, so a field holding only spaces gives an empty string.
        return view.getText().toString().trim();
    }

    /** The label of a platform's button; null for the types that are no platform. */
    private static String labelResName(UserType type) {
        // Types with no case here, including the account and guest types, return null and are
        // skipped by the constructor.
        switch (type) {
            case GOOGLE_TYPE:
                return "g1_sdk_google";
            case FACEBOOK_TYPE:
                return "g1_sdk_fb";
            case TWITTER_TYPE:
                return "g1_sdk_twitter";
            case LINE_TYPE:
                return "g1_sdk_line";
            case NAVER_TYPE:
                return "g1_sdk_naver";
            case HUAWEI_TYPE:
                return "g1_sdk_huawei";
            default:
                return null;
        }
    }
}
