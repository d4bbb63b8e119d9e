/*
 * Fetches the messages tied to an event and shows them over the given activity as a chain of
 * dialogs, each opened when the previous one is dismissed. The request uses the activity as its
 * context. The chain stops when the list runs out or the activity is finishing.
 */
package com.lanrato.riversdk.core.tca.actions.impl

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.NetworkClient
import com.lanrato.riversdk.url.BaseUrlManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Light in-app message box: shows the messages meant for an event when the event's trigger fires.
 */
object ShowPurchaseMsgsAction {
    private const val TAG = "ShowPurchaseMsgsAction"

    /** The purchase messages of an event, on the store domain (function 5). */
    private const val MESSAGES_PATH = "purchase_msgs/list"

    private var appContext: Context? = null

    fun init(context: Context) {
        // Falls back to the given context when it has no application context.
        appContext = context.applicationContext ?: context
        LogHelper.d(TAG, "init")
    }

    /**
     * Asks the server for the purchase messages of the event and shows them one after another,
     * each in a message box (title, content, OK) over the activity; nothing shows without an
     * activity or when the server sends none.
     */
    fun showInAppMessages(activity: Activity?, triggerType: String?, eventName: String?) {
        if (activity == null) {
            LogHelper.w(TAG, "no activity to show the messages of $eventName")
            return
        }
        val params = RequestEntity()
        // A null trigger type or event name is sent as an empty string, not left out.
        params["triggerType"] = triggerType ?: ""
        params["eventName"] = eventName ?: ""
        val url = BaseUrlManager.getInstance().getUrl(5, MESSAGES_PATH)
        NetworkClient.getInstance().request(activity, url, params, true, object : JsonCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject) {
                val messages = result.optJSONObject("data")?.optJSONArray("messages")
                LogHelper.i(TAG, "messages of $eventName: ${messages?.length() ?: 0}")
                // Needs both a result of 1 and a "messages" array. The count is logged before this
                // test, so a refused reply can still log one.
                if (result.optInt("result") == 1 && messages != null) {
                    show(activity, messages, 0)
                }
            }

            override fun callbackError(msg: String?) {
                LogHelper.w(TAG, "messages of $eventName failed: $msg")
            }
        })
    }

    private fun show(activity: Activity, messages: JSONArray, index: Int) {
        val message = messages.optJSONObject(index)
        // An entry that is not a JSON object ends the chain, and later entries are not shown.
        if (message == null || activity.isFinishing) {
            return
        }
        // OK, back and outside taps all dismiss, so every path moves on to index + 1. Example:
        // three messages show as 0, 1 and 2; index 3 finds no entry and stops.
        AlertDialog.Builder(activity)
            .setTitle(message.optString("title"))
            .setMessage(message.optString("content"))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { show(activity, messages, index + 1) }
            .show()
    }
}
