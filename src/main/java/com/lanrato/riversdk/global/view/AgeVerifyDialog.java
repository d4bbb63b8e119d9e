/*
 * A non-cancelable alert asks the age question, and its two buttons report to the listener. The
 * age read from resources fills the message and both button labels.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.agecheck.AgeRequirementListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Asks whether the player has the age given by the integer resource g1_age_level, and tells the
 * listener the answer.
 */
public class AgeVerifyDialog extends AlertDialog {

    public AgeVerifyDialog(Activity activity, final AgeRequirementListener listener) {
        super(activity);
        // Back and outside touches are ignored, so the listener always hears one of the two
        // answers.
        setCancelable(false);
        int requiredAge = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "g1_age_level"));
        // The same age goes into all three strings; with a value of 18, the message and both
        // labels are formatted with 18.
        setMessage(ResourceUtils.getString(activity, "g1_login_age_verify_tip", requiredAge));
        setButton(BUTTON_POSITIVE, ResourceUtils.getString(activity, "g1_login_age_over", requiredAge), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.satifyRequiredAge();
            }
        });
        setButton(BUTTON_NEGATIVE, ResourceUtils.getString(activity, "g1_login_age_under", requiredAge), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.underRequiredAge();
            }
        });
    }
}
