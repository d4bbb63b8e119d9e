package com.lanrato.riversdk.popup

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import org.json.JSONObject

/**
 * SDK popups configured by the server's "sdkPopup" object and shown when their TCA trigger fires.
 */
object GlobalPopupManager {
    private const val TAG = "GlobalPopupManager"

    private var popupConfig: JSONObject? = null

    /**
     * Popup state the server needs with a TCA check request.
     */
    val popupConfigParams: Bundle
        get() = throw UnsupportedOperationException("pending")

    /**
     * Replaces the popup config; null removes it.
     */
    fun initPopup(activity: Activity?, popupInfo: JSONObject?) {
        popupConfig = popupInfo
        LogHelper.d(TAG, "initPopup config=$popupInfo")
    }

    fun showPopup(activity: Activity, tcaActionId: String, eventName: String, eventValue: String) {
        throw UnsupportedOperationException("pending")
    }
}
