/*
 * Writes privacy settings from the server config to local storage, each setter on its own. The
 * rule style goes through GlobalLoginDao, while the protocol popup switch and text go through
 * PrefsHelper into the preferences file named by SP_NAME.
 */
package com.lanrato.riversdk.privacy

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.PrefsHelper
import com.lanrato.riversdk.globallogin.GlobalLoginDao

/**
 * Stores the privacy settings of the server config. The rule style (RULE_STYLE) is the privacy
 * rule GlobalLoginDao keeps, which PrivacyProcesser reads; the protocol popup switch and text are
 * kept here. A null context stores nothing.
 */
object PrivacyManager {
    private const val TAG = "PrivacyManager"

    /**
     * One preferences file groups both protocol popup keys.
     */
    private const val SP_NAME = "RIVERSDK_PRIVACY_SP_STORAGE"
    private const val PREF_PROTOCOL_POPUP_SWITCH = "PREF_PROTOCOL_POPUP_SWITCH"
    private const val PREF_PROTOCOL_POPUP = "PREF_PROTOCOL_POPUP"

    fun setPrivacyRuleStyle(context: Context?, rule: Int) {
        // Logged before the null check, so a rule that is not stored still shows in the log.
        LogHelper.d(TAG, "setPrivacyRuleStyle rule=$rule")
        if (context == null) {
            return
        }
        GlobalLoginDao.getInstance().setPrivacyRule(context, rule)
    }

    fun setProtocolPopupSwitch(context: Context?, popupSwitch: Int) {
        if (context == null) {
            return
        }
        PrefsHelper.putInt(context, SP_NAME, PREF_PROTOCOL_POPUP_SWITCH, popupSwitch)
    }

    fun setProtocolPopup(context: Context?, popup: String?) {
        if (context == null) {
            return
        }
        // A null popup text is passed to PrefsHelper as is.
        PrefsHelper.putString(context, SP_NAME, PREF_PROTOCOL_POPUP, popup)
    }
}
