/*
 * Fetches the Firebase ID through FirebaseHelper. Whenever the helper runs the supplied Runnable,
 * that Runnable starts a new TaskQueue holding a new FirebaseIdTask, so the fetch runs again.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;

import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.task.TaskQueue;

public class FirebaseIdTask extends BaseTask {
    public static final String TAG = "FirebaseIdTask";

    private Context appContext;

    public FirebaseIdTask(Context appContext) {
        super(TAG);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        FirebaseHelper.fetchFirebaseId(appContext, new Runnable() {
            @Override
            public void run() {
                // Each callback gets its own queue and a new task instance rather than reusing
                // this one.
                TaskQueue taskQueue = TaskExecutor.getInstance().createQueue();
                taskQueue.addTask(new FirebaseIdTask(appContext));
                taskQueue.start();
            }
        });
    }
}
