/*
 * Stores the appScore section of an action config and passes it to GameReviewManager as the review
 * config at init. It then shows the review dialog for each trigger while that config is set.
 * onParams fills scoreInfo and adds the trigger mode, init registers the config and the dialog
 * listener, and onTrigger relies on both. getRequestParams supplies the review config params with
 * role fields on top.
 */
package com.lanrato.riversdk.action

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.base.AbstractAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.util.JsonStringHelper
import com.lanrato.riversdk.web.LoginLinkProvider
import org.json.JSONObject

class GlobalAppScoreAction internal constructor(actionName: String) : AbstractAction(actionName) {
    private var scoreInfo: JSONObject? = null
    private var roleInfo: RoleInfo? = null
    override val actionTag = "GlobalAppScoreAction"

    override fun isActivated(): Boolean {
        return scoreInfo != null
    }

    override fun init(context: Context?) {
        if (scoreInfo != null) {
            // This block runs only when a config is present, so an inactive action registers
            // neither the config nor the listener.
            GameReviewManager.getInstance().setSDKReviewConfig(context, scoreInfo)
            // The review dialog's URL is wrapped by dirLoginUrl before it opens in the web view.
            GameReviewManager.getInstance().setReviewDialogListener { activity, url ->
                WebViewUtil.openWebView(activity, LoginLinkProvider.dirLoginUrl(url))
            }
        }
    }

    override fun getTriggerType(): Int {
        return 2
    }

    override fun onParams(mode: Int, data: JSONObject?, role: Any?) {
        roleInfo = if (role is RoleInfo) role else null
        if (data != null) {
            scoreInfo = optSubObject("appScore", data)
            // A missing or empty appScore object leaves scoreInfo null and the action inactive,
            // and null data keeps the earlier value. For example, with mode 3 a non-empty object
            // gains "triggerMode": 3.
            if (scoreInfo != null && scoreInfo!!.length() > 0) {
                scoreInfo!!.put("triggerMode", mode)
            } else {
                scoreInfo = null
            }
        }
        LogHelper.i(actionTag, "mode=$mode scoreInfo:${JsonStringHelper.toJsonString(scoreInfo)}")
    }

    override fun onTrigger(context: Context, trigger: Trigger) {
        if (!isActivatedFor(context)) {
            return
        }
        // The context is cast to Activity, so callers must pass an Activity here. The trigger's
        // eventName and eventValue go to the dialog.
        GameReviewManager.getInstance()
            .tcaShowReviewDialog(context as Activity, trigger.eventName, trigger.eventValue)
    }

    /**
     * Any role that is not a RoleInfo clears the stored roleInfo. Role fields are added to the review
     * config params only when a RoleInfo is given.
     */
    override fun getRequestParams(role: Any?): Bundle {
        roleInfo = if (role is RoleInfo) role else null
        val bundle = GameReviewManager.getInstance().getSDKReviewConfigParams()
        if(roleInfo != null){
            bundle.putString("roleId", roleInfo!!.roleId)
            bundle.putString("roleLevel", roleInfo!!.roleLevel)
            bundle.putString("serverId", roleInfo!!.serverId)
            bundle.putString("roleName", roleInfo!!.roleName)
            bundle.putString("castleLevel", roleInfo!!.castleLevel)
            bundle.putString("vipLevel", roleInfo!!.vipLevel)
            bundle.putString("diamonds", roleInfo!!.diamonds)
        }
        return bundle
    }

    /**
     * Reads keyTag directly with optJSONObject. That gives null when the key is missing or its
     * value is not an object.
     */
    override fun optSubObject(keyTag: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(keyTag)
    }

    override fun isBlocking(): Boolean {
        return false
    }
}
