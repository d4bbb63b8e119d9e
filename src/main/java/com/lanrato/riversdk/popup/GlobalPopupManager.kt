/*
 * Holds the server's popup config and shows the popup configured for a TCA action as a
 * CustomDialog. initPopup must run before showPopup finds anything; showPopup picks the first
 * popup whose tcaActionId matches, builds DialogParams from its JSON and records the id, which
 * popupConfigParams reports back. The config and the id set live in this object for the life of
 * the process.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.ContentParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.customdialog.model.TitleParams
import org.json.JSONObject

/**
 * SDK popups configured by the server's "sdkPopup" object and shown when their TCA trigger fires.
 * The config's "popups" array holds one popup per tcaActionId: title and content (text,
 * textColor, bgColor, bgUrl), confirm and an optional cancel button (the same plus action and
 * link), shown as a CustomDialog.
 */
object GlobalPopupManager {
    private const val TAG = "GlobalPopupManager"

    /**
     * Null until initPopup runs, or after it is given null; showPopup then shows nothing.
     */
    private var popupConfig: JSONObject? = null
    /**
     * Insertion-ordered and free of duplicates: showing popups a, b, a records "a,b".
     */
    private val shownPopupIds = LinkedHashSet<String>()

    /**
     * Popup state the server needs with a TCA check request: the ids of the popups shown.
     */
    val popupConfigParams: Bundle
        get() = Bundle().apply { putString("shownPopupIds", shownPopupIds.joinToString(",")) }

    /**
     * Replaces the popup config; null removes it.
     */
    fun initPopup(activity: Activity?, popupInfo: JSONObject?) {
        // Replacing the config does not clear shownPopupIds, so ids shown under an older config
        // are still reported.
        popupConfig = popupInfo
        LogHelper.d(TAG, "initPopup config=$popupInfo")
    }

    /**
     * Shows the popup configured for tcaActionId; nothing shows when there is none.
     */
    fun showPopup(activity: Activity, tcaActionId: String, eventName: String, eventValue: String) {
        val popups = popupConfig?.optJSONArray("popups") ?: return
        // Scans in array order and stops at the first match, so a duplicated tcaActionId shows
        // only its first entry; non-object items are skipped.
        for (i in 0 until popups.length()) {
            val popup = popups.optJSONObject(i)
            // optString yields an empty string for a missing tcaActionId, so such an entry matches
            // only an empty action id.
            if (popup == null || popup.optString("tcaActionId") != tcaActionId) {
                continue
            }
            LogHelper.i(TAG, "showPopup id=$tcaActionId event=$eventName value=$eventValue")
            CustomDialog(activity, dialogParams(activity, popup)).show()
            shownPopupIds.add(tcaActionId)
            return
        }
    }

    private fun dialogParams(activity: Activity, popup: JSONObject): DialogParams {
        val title = popup.optJSONObject("title")
        val content = popup.optJSONObject("content")
        // A popup always has a confirm button (it closes the dialog); the default reads OK.
        val confirm = popup.optJSONObject("confirm") ?: JSONObject().put("text", activity.getString(android.R.string.ok))
        return DialogParams().apply {
            // A missing title or content object leaves its params null; missing fields inside
            // become empty strings.
            titleParams = title?.let {
                TitleParams().apply { text = it.optString("text"); textColor = it.optString("textColor"); bgColor = it.optString("bgColor"); bgUrl = it.optString("bgUrl") }
            }
            contentParams = content?.let {
                ContentParams().apply { text = it.optString("text"); textColor = it.optString("textColor"); bgColor = it.optString("bgColor"); bgUrl = it.optString("bgUrl") }
            }
            confirmBtnParams = btnParams(confirm)
            cancelBtnParams = popup.optJSONObject("cancel")?.let { btnParams(it) }
        }
    }

    private fun btnParams(json: JSONObject) = BtnParams().apply {
        text = json.optString("text")
        textColor = json.optString("textColor")
        bgColor = json.optString("bgColor")
        bgUrl = json.optString("bgUrl")
        // Action defaults to close when absent; the other fields default to empty strings.
        action = json.optString("action", "close")
        link = json.optString("link")
    }
}
