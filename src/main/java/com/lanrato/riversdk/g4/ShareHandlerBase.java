/*
 * Stateless abstract base: every method is abstract, so a concrete handler supplies all of the
 * behaviour and callers can depend on this type alone.
 */
package com.lanrato.riversdk.g4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

/**
 * What an award-share handler offers the game: start up, share with award, take activity results.
 */
public abstract class ShareHandlerBase {

    public abstract void shareAward(Activity activity, AwardConfig awardConfig, ShareAwardInfo shareAwardInfo, Uri imageUri, SDKCallback callback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void initialize(Context context);
}
