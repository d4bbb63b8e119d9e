/*
 * A chain step that holds an event until the user answers a privacy agreement. decide reads the
 * stored privacy rule; rule 0, or an agreement already accepted, passes the event to the parent.
 * Otherwise it logs a show_privacy_dialog event, and handlePrivacyRule opens the matching dialog.
 * Confirming any agreement dialog stores the agreement as accepted and accepts currentEvent.
 * Cancelling can lead to a refusal dialog, whose confirm refuses the event and whose cancel
 * reopens a privacy dialog.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PrivacyDialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.KoreaWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.handler.EventHandler;
import com.lanrato.riversdk.handler.ProcessEvent;
import com.lanrato.riversdk.dialog.ErrorDialogManager;

import java.util.HashMap;
import java.util.Map;

public class PrivacyProcesser extends EventHandler {
    private static final String TAG = "GamePrivacyProcesser";

    /**
     * These are the rule values read from GlobalLoginDao.getPrivacyRule; 2 has no constant here,
     * so it falls to the default branch.
     */
    public static final int PRIVACY_NONE = 0;

    public static final int PRIVACY_DIALOG = 1;

    public static final int PRIVACY_WEB_DIALOG = 3;

    public static final int PRIVACY_KOREA_DIALOG = 4;

    /**
     * Rule 5 reuses the Korean web dialog but shows it only at trigger position 2.
     */
    public static final int PRIVACY_REFUSE_DIALOG = 5;

    public PrivacyProcesser(Activity context, EventHandler nextProcesser) {
        super(context, nextProcesser);
    }

    /**
     * Returns RESULT_IGNORE whenever a dialog opens, leaving the answer to a dialog callback; at a
     * wrong trigger position it returns the parent's decision and shows nothing.
     */
    private int handlePrivacyRule(ProcessEvent event, int privacyRule) {
        switch (privacyRule) {
            case PRIVACY_DIALOG:
                showPrivacyDialog(activity);
                return RESULT_IGNORE;
            case PRIVACY_WEB_DIALOG:
                showWebPrivacyDialog(activity, privacyRule);
                return RESULT_IGNORE;
            case PRIVACY_KOREA_DIALOG: {
                // Example: rule 4 with trigger position 2 only logs and lets the event through to
                // the parent.
                if (event.getTrigger().getTriggerPosition() == 1) {
                    showKoreaWebPrivacyDialog(activity, privacyRule);
                    return RESULT_IGNORE;
                } else {
                    LogHelper.d(TAG, "not a great time to show privacy ignore!!!!" + "privacyRule:" + privacyRule +
                            " triggerPosition:" + event.getTrigger().getTriggerPosition());
                    return super.decide(event);
                }
            }
            case PRIVACY_REFUSE_DIALOG: {

                if (event.getTrigger().getTriggerPosition() == 2) {
                    showKoreaWebPrivacyDialog(activity, privacyRule);
                    return RESULT_IGNORE;
                } else {
                    LogHelper.d(TAG, "not a great time to show privacy ignore!!!!" + "privacyRule:" + privacyRule +
                            " triggerPosition:" + event.getTrigger().getTriggerPosition());
                    return super.decide(event);
                }
            }
            // Any unlisted rule, such as 2 or an unknown value, falls back to the basic dialog.
            default:
                showPrivacyDialog(activity);
                return RESULT_IGNORE;
        }
    }

    @Override
    protected int decide(final ProcessEvent event) {
        // The rule is read again on every decide, so a changed stored rule takes effect on the
        // next event.
        int privacyRule = GlobalLoginDao.getInstance().getPrivacyRule(activity);
        if (privacyRule == PRIVACY_NONE) {
            return super.decide(event);
        }

        if (GlobalLoginDao.getInstance().isAgreementAccepted(activity)) {
            return super.decide(event);
        }
        // Tracking happens before handlePrivacyRule, so it also fires for rules 4 and 5 at trigger
        // positions where no dialog ends up shown.
        Map<String, Object> params = new HashMap<>();
        params.put("privacyDialogType", privacyRule);
        RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", params);

        return handlePrivacyRule(event, privacyRule);
    }

    protected void showPrivacyDialog(final Activity activity) {
        LogHelper.d(TAG, "showPrivacyDialog");

        // The provider supplies both the dialog and whether a cancel may lead to the refusal
        // dialog.
        final PrivayDialogProvider dialogProvider = ErrorDialogManager.getDialogProvider();
        dialogProvider.createDialog(activity, new PrivacyDialogCallback() {
            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, RESULT_ACCEPT);
            }

            @Override
            public void onCancel() {
                if (dialogProvider.isRefusable()) {
                    // Passes PRIVACY_WEB_DIALOG, not rule 1, so backing out of the refusal reopens
                    // the web dialog only if the stored rule is 3; with rule 1 stored it returns
                    // to showPrivacyDialog.
                    showRefusePrivacyDialog(activity, PRIVACY_WEB_DIALOG, null);
                } else {
                    // A non-refusable provider refuses the event at once and does not store a
                    // declined agreement.
                    applyResult(currentEvent, RESULT_REFUSE);
                }

            }
        }).show();
    }

    protected void showWebPrivacyDialog(final Activity activity, final int privacyRule) {
        LogHelper.d(TAG, "showWebPrivacyDialog");
        GlobalWebPrivacyDialog privacyDialog = new GlobalWebPrivacyDialog(activity, new PrivacyDialogCallback() {
            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, RESULT_ACCEPT);
            }

            @Override
            public void onCancel() {
                // Cancelling the web dialog always goes through the refusal dialog, with no extra
                // message.
                showRefusePrivacyDialog(activity, privacyRule, null);
            }
        });
        privacyDialog.show();
    }

    protected void showKoreaWebPrivacyDialog(final Activity activity, final int privacyRule) {
        LogHelper.d(TAG, "showKoreaWebPrivacyDialog");
        KoreaWebPrivacyDialog privacyDialog = new KoreaWebPrivacyDialog(activity, new PrivacyDialogCallback() {
            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, RESULT_ACCEPT);
            }

            @Override
            public void onCancel() {
                // The refusal message is the Korean tip string, formatted with the brand email
                // resource.
                String labelEmail = ResourceUtils.getString(activity, "g1_sdk_brand_email");
                String refuseTip = ResourceUtils.getString(activity, "g1_korea_privacy_refuse_tips", labelEmail);

                showRefusePrivacyDialog(activity, privacyRule, refuseTip);
            }
        });
        privacyDialog.show();
    }

    /**
     * message may be null, as the basic and web paths pass; privacyRule is the rule to restore if
     * the user backs out.
     */
    private void showRefusePrivacyDialog(final Activity activity, final int privacyRule, final String message) {
        LogHelper.d(TAG, "showRefusePrivacyDialog");

        RefusePrivacyDialog dialog = new RefusePrivacyDialog(activity, message, new PrivacyDialogCallback() {
            @Override
            public void onCancel() {
                // Backing out of the refusal shows the rule's dialog again if the stored rule still
                // equals the rule that opened this flow, so the event stays answerable.
                if (GlobalLoginDao.getInstance().getPrivacyRule(activity) == privacyRule) {
                    // The returned decision is discarded; only the dialog that handlePrivacyRule
                    // opens matters here.
                    handlePrivacyRule(currentEvent, privacyRule);
                    return;
                }
                //show another type of privacy dialog
                showPrivacyDialog(activity);
            }

            @Override
            public void onConfirm() {
                // Stores the agreement as declined (false) before refusing, unlike the
                // non-refusable cancel path.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                applyResult(currentEvent, RESULT_REFUSE);
            }
        });
        dialog.show();
    }

}
