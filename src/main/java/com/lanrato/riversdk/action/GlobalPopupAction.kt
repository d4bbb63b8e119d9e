/*
 * Configures and shows the SDK popup from the sdkPopup section of an action config. onParams
 * stores that section with the trigger mode, and init hands it to GlobalPopupManager for the
 * current activity. onTrigger shows the popup for the trigger, and getRequestParams adds role
 * fields to the popup config params.
 */
package com.lanrato.riversdk.action

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.base.AbstractAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.popup.GlobalPopupManager
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.util.JsonStringHelper
import org.json.JSONObject

class GlobalPopupAction internal constructor(actionName: String) : AbstractAction(actionName) {
    private var popupInfo: JSONObject? = null
    private var roleInfo: RoleInfo? = null
    override val actionTag = "GlobalPopupAction"

    override fun isActivated(): Boolean {
        return popupInfo != null
    }

    override fun getTriggerType(): Int {
        return 2
    }

    override fun init(context: Context?) {
        // This runs even when popupInfo is null, in which case null is passed to initPopup.
        GlobalPopupManager.initPopup(RiverSDKApplicationProxy.getCurrentActivity(), popupInfo)
    }


    override fun onParams(mode: Int, data: JSONObject?, role: Any?) {
        roleInfo = if (role is RoleInfo) role else null
        if (data != null) {
            popupInfo = optSubObject("sdkPopup", data)
            // Only a non-empty object gets triggerMode, but an empty object is still stored. Null
            // data keeps the previous value.
            if (popupInfo != null && popupInfo!!.length() > 0) {
                popupInfo!!.put("triggerMode", mode)
            }
        }
        LogHelper.i(actionTag, "mode=$mode popInfo:${JsonStringHelper.toJsonString(popupInfo)}")
    }

    override fun onTrigger(context: Context, trigger: Trigger) {
        if (!isActivatedFor(context)) {
            return
        }

        // The context must be an Activity. The trigger's tcaActionId is passed as a string along
        // with its event name and value.
        GlobalPopupManager.showPopup((context as Activity), trigger.tcaActionId.toString(), trigger.eventName, trigger.eventValue)

    }

    /**
     * Any role that is not a RoleInfo clears the stored roleInfo. Role fields go into the popup
     * config params only when a RoleInfo is given.
     */
    public override fun getRequestParams(role: Any?): Bundle {
        roleInfo = if (role is RoleInfo) role else null
        // params is the bundle read from popupConfigParams, and the role fields are put straight
        // into it.
        var params: Bundle = GlobalPopupManager.popupConfigParams
        if(roleInfo != null){
            params.putString("roleId", roleInfo!!.roleId)
            params.putString("roleLevel", roleInfo!!.roleLevel)
            params.putString("serverId", roleInfo!!.serverId)
            params.putString("roleName", roleInfo!!.roleName)
            params.putString("castleLevel", roleInfo!!.castleLevel)
            params.putString("vipLevel", roleInfo!!.vipLevel)
            params.putString("diamonds", roleInfo!!.diamonds)
        }
        return params
    }
    /**
     * A missing sdkPopup key, or one whose value is not an object, gives null.
     */
    override fun optSubObject(keyTag: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(keyTag)
    }

}
