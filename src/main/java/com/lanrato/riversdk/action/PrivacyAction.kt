/*
 * Applies privacy and custom dialog settings from an action's server config. onParams stores the
 * config, and init reads four values from it and passes them to PrivacyManager and
 * CustomDialogManager. init also registers a browser callback that builds the final URLs for
 * dialog links. Triggers do nothing, so all the effect happens at init.
 */
package com.lanrato.riversdk.action

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.base.AbstractAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.dialog.BrowserCallback
import com.lanrato.riversdk.dialog.CustomDialogManager
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.web.LoginLinkProvider
import com.lanrato.riversdk.web.WebViewLauncher
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.util.JsonStringHelper
import org.json.JSONObject

internal class PrivacyAction internal constructor(actionName: String) : AbstractAction(actionName) {
    private var serverInfo: JSONObject? = null
    override val actionTag = "PrivacyAction"

    override fun isActivated(): Boolean {
        return serverInfo != null
    }

    override fun init(context: Context?) {
        if (serverInfo != null) {
            setSDKInitInfo(context, serverInfo)
        }
    }

    override fun getTriggerType(): Int {
        return 1
    }

    override fun onParams(mode: Int, data: JSONObject?, role: Any?) {
        // Null data returns early and keeps the earlier serverInfo.
        if (data == null) {
            return
        }
        serverInfo = optSubObject("", data)
        LogHelper.i(actionTag, "serverInfo:${JsonStringHelper.toJsonString(serverInfo)}")
    }

    private fun setSDKInitInfo(context: Context?, data: JSONObject?) {
        LogHelper.d("PrivacyAction", "setSDKInitInfo context=$context data=$data")
        if (data == null) {
            return
        }
        // Missing keys read as 0 for the int settings and as an empty string for PROTOCOL_POPUP,
        // following optInt and optString.
        val privacyRule = data.optInt("RULE_STYLE")
        val privacyPopupSwitch = data.optInt("PROTOCOL_POPUP_SWITCH")
        val privacyPopup = data.optString("PROTOCOL_POPUP")
        val customDialogRule = data.optInt("CUSTOM_DIALOG")
        LogHelper.d(actionTag, "setSDKInitInfo privacyRule=$privacyRule, customDialogRule=$customDialogRule")

        //隐私条款样式
        PrivacyManager.apply {
            // The rule style, popup switch and popup text are set in this order, each with the
            // same context.
            setPrivacyRuleStyle(context, privacyRule)
            setProtocolPopupSwitch(context, privacyPopupSwitch)
            setProtocolPopup(context, privacyPopup)
        }
        //置灰+自定义浮框样式
        CustomDialogManager.setCustomDialogRule(context, customDialogRule)
        // Each call sets a fresh PrivacyBrowserCallback on the CustomDialogManager instance.
        CustomDialogManager.getInstance().setBrowserCallback(PrivacyBrowserCallback())
    }

    override fun onTrigger(context: Context?, trigger: Trigger?) {
        //Nothing
    }


    /**
     * Builds the final URL for pages opened from custom dialogs. Common params are appended before
     * any login wrapping, so dirLoginUrl(webUrl(url)) is used when both flags are
     * set.
     */
    internal class PrivacyBrowserCallback : BrowserCallback {
        /**
         * For example, appendParams true with needLogin false applies only webUrl(url). With both
         * flags false, the url opens unchanged.
         */
        override fun openBrowser(activity: Activity, url: String, needLogin: Boolean, appendParams: Boolean) {
            var uri = url
            if(appendParams){
                uri = LoginLinkProvider.webUrl(uri)
            }
            if(needLogin){
                uri = LoginLinkProvider.dirLoginUrl(uri)
            }
            WebViewUtil.openBrowser(activity, uri)
        }

        /**
         * Builds the URL the same way as openBrowser, but the result opens through WebViewLauncher
         * with configBundle passed through.
         */
        override fun openWebview(activity: Activity, url: String, needLogin: Boolean, appendParams: Boolean, configBundle: Bundle) {
            var uri = url
            if(appendParams){
                uri = LoginLinkProvider.webUrl(uri)
            }
            if(needLogin){
                uri = LoginLinkProvider.dirLoginUrl(uri)
            }
            WebViewLauncher.openUrl(activity, uri, configBundle)
        }
    }

}
