/*
 * A chain step that asks for an age check only when the account locale is "ko-KR" and the
 * configured age level is 15 or more. Otherwise, or when the login store says the classification
 * dialog need not show, it defers to the parent's decide. Once the dialog shows, the event waits
 * until one of the listener callbacks accepts or refuses currentEvent.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.global.view.AgeVerifyDialog;
import com.lanrato.riversdk.handler.EventHandler;
import com.lanrato.riversdk.handler.ProcessEvent;
import com.lanrato.riversdk.agecheck.AgeRequirementListener;

public class AgeGateProcesser extends EventHandler implements AgeRequirementListener {

    public AgeGateProcesser(Activity context, EventHandler nextProcesser) {
        super(context, nextProcesser);
    }

    @Override
    protected int decide(ProcessEvent event) {
        String locale = AccountStore.getInstance().getLocale();
        int requiredAge = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "g1_age_level"));
        // Example: "ko-KR" with level 12 skips the gate, and so does any other locale with level
        // 18; only both conditions together reach the dialog check.
        if (!"ko-KR".equals(locale) || requiredAge < 15) {
            return super.decide(event);
        }

        if (GlobalLoginDao.getInstance().shouldShowAgeClassificationDialog(activity)) {
            AgeVerifyDialog ageVerifyDialog = new AgeVerifyDialog(activity, this);
            ageVerifyDialog.show();
            // Returning RESULT_IGNORE leaves the event pending until a dialog callback calls applyResult.
            return RESULT_IGNORE;
        } else {
            return super.decide(event);
        }
    }

    @Override
    public void satifyRequiredAge() {
        // Stores the value 2 for the age classification before accepting the event.
        GlobalLoginDao.getInstance().setAgeClassificationShown(activity, 2);
        applyResult(currentEvent, RESULT_ACCEPT);
    }

    @Override
    public void underRequiredAge() {
        // Refusal stores nothing, unlike the accept path.
        applyResult(currentEvent, RESULT_REFUSE);
    }
}
