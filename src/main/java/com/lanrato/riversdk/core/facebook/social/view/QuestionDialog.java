/*
 * Builds a plain AlertDialog for one question and its answer in the constructor. The caller still
 * has to call show().
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows one FAQ entry: the question as title, the answer as text, and an OK button that closes it.
 */
public class QuestionDialog extends AlertDialog {

    public QuestionDialog(Activity activity, String title, String content) {
        super(activity);
        setTitle(title);
        setMessage(content);
        // android.R.string.ok supplies the platform's localized OK label. The listener dismisses
        // the dialog, so tapping OK just closes it.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
