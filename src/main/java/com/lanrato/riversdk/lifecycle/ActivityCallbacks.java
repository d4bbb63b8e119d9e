/*
 * Each method mirrors the Activity callback of the same name and receives the activity it
 * concerns. onActivityResult passes on the request code, result code and data intent of
 * Activity.onActivityResult.
 */
package com.lanrato.riversdk.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * Lifecycle steps and activity results of the activity a feature runs in, passed on by its host.
 */
public interface ActivityCallbacks {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
