package com.lanrato.riversdk.core.tca.actions.impl

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Light in-app message box: shows the messages meant for an event when the event's trigger fires.
 */
object ShowPurchaseMsgsAction {
    private const val TAG = "ShowPurchaseMsgsAction"

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
        LogHelper.d(TAG, "init")
    }

    fun showInAppMessages(activity: Activity?, triggerType: String?, eventName: String?) {
        throw UnsupportedOperationException("pending")
    }
}
