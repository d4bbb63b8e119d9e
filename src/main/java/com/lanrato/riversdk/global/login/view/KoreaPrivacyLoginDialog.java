/*
 * Lays out the dialog in code: a tip, two links that open the terms and privacy pages through
 * WebViewLauncher, and one button per LoginButtonInfo in list order. Every login button goes
 * through onLoginButton. That method records agreement and closes the dialog, then either hands
 * the listener the continue code or starts a login with that type. The listener is the same type
 * GlobalLoginView uses, so its toasts and success handling apply here too.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.login.GlobalLoginManager;
import com.lanrato.riversdk.web.LoginLinkProvider;
import com.lanrato.riversdk.web.WebViewLauncher;

import java.util.HashMap;
import java.util.List;

/**
 * Korea pre-login dialog: the terms and privacy links above one button per login type. Pressing
 * a button accepts the terms. The account button reports CODE_CONTINUE_LOGIN to the listener, so
 * the normal login view follows; every other button logs in with its type and reports to the
 * listener.
 */
public class KoreaPrivacyLoginDialog extends Dialog {
    private static final String TAG = "KoreaPrivacyLoginDialog";
    /** Result code asking for the normal login view, with the privacy terms already accepted. */
    public static final int CODE_CONTINUE_LOGIN = 37100;

    /**
     * One login button: its user type and the names of its icon drawable and label string.
     */
    public static class LoginButtonInfo {
        private final UserType type;
        private final String iconResName;
        private final String labelResName;

        public LoginButtonInfo(UserType type, String iconResName, String labelResName) {
            this.type = type;
            this.iconResName = iconResName;
            this.labelResName = labelResName;
        }

        public UserType getType() {
            return type;
        }

        public String getIconResName() {
            return iconResName;
        }

        public String getLabelResName() {
            return labelResName;
        }
    }

    private final Activity activity;
    private final GlobalLoginView.LoginViewListener listener;

    public KoreaPrivacyLoginDialog(Activity activity, List<LoginButtonInfo> buttons, GlobalLoginView.LoginViewListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        // 12 dp in pixels, truncated by the cast: at density 2.0 this is 24 px, and at 1.33 it is
        // 15.96, giving 15.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView tip = new TextView(activity);
        tip.setText(ResourceUtils.getString(activity, "g1_login_korea_privacy_login_tip"));
        content.addView(tip);
        content.addView(link(activity, "g1_login_terms_of_service", LoginLinkProvider.serviceUrl()));
        content.addView(link(activity, "g1_login_privacy_policy", LoginLinkProvider.privacyUrl()));

        // With an empty list the dialog shows only the tip and the links.
        for (LoginButtonInfo info : buttons) {
            content.addView(loginButton(activity, info));
        }
        setContentView(content);
    }

    /**
     * Opening a link leaves the dialog up and records no agreement; only a login button records
     * it.
     */
    private TextView link(final Activity activity, String labelResName, final String url) {
        TextView link = new TextView(activity);
        link.setText(ResourceUtils.getString(activity, labelResName));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewLauncher.openUrl(activity, url);
            }
        });
        return link;
    }

    private Button loginButton(Activity activity, final LoginButtonInfo info) {
        Button button = new Button(activity);
        button.setText(ResourceUtils.getString(activity, info.getLabelResName()));
        // Icon on the left side at its intrinsic size, found by resource name; the 0s mean no
        // drawable on the other sides.
        button.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(activity, info.getIconResName()), 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginButton(info.getType());
            }
        });
        return button;
    }

    private void onLoginButton(UserType type) {
        LogHelper.d(TAG, "onLoginButton type=" + type);
        // Agreement is stored before the dialog closes and before any login starts, so it stays
        // recorded even if the login then fails.
        GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
        dismiss();
        // The account type starts no login here. onSuccess with CODE_CONTINUE_LOGIN and an empty
        // map goes straight to the listener, and a plain LoginViewListener treats it like any
        // success by accepting its sink's request.
        if (type == UserType.NORMAL_TYPE) {
            listener.onSuccess(CODE_CONTINUE_LOGIN, new HashMap<String, String>());
        } else {
            // Other types log in with an empty bundle; no account or password is asked for here.
            GlobalLoginManager.getInstance().doLoginAction(activity, type, new DataBundle(), listener);
        }
    }
}
