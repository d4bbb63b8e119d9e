/*
 * Shows the SDK float view from the riverSdk section of an action config. onParams stores that
 * section and the role. init picks an Activity and asks FloatViewManager to set up and show the
 * view with both. getRequestParams builds the function list params, and triggers do nothing for
 * this action.
 */
package com.lanrato.riversdk.action

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.base.AbstractAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.functionlist.FunctionListManager
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.util.CommonUtils
import com.lanrato.riversdk.util.JsonStringHelper
import org.json.JSONObject

class GlobalFloatViewAction internal constructor(actionName: String) : AbstractAction(actionName) {
    private var floatViewInfo: JSONObject? = null
    private var roleInfo: RoleInfo? = null
    override val actionTag = "GlobalFloatViewAction"
    override fun isActivated(): Boolean {
        return floatViewInfo != null
    }

    override fun init(context: Context?) {
        val info = floatViewInfo
        if (info != null) {
            // A non-Activity context falls back to the current activity. Nothing is shown unless
            // CommonUtils.isActivityValid accepts that activity.
            val activity = if (context is Activity) context else RiverSDKApplicationProxy.getCurrentActivity()
            if (CommonUtils.isActivityValid(activity)) {
                FloatViewManager.apply {
                    // initialize runs before showFloatView on the same activity. roleInfo is
                    // whatever onParams or getRequestParams stored last, and it may be null.
                    initialize(activity)
                    showFloatView(activity, roleInfo, info)
                }
            }
        }
    }

    override fun getTriggerType(): Int {
        return 2
    }


    override fun onParams(mode: Int, data: JSONObject?, role: Any?) {
        roleInfo = if (role is RoleInfo) role else null
        // No empty check or triggerMode is applied here. Null data is passed on to optSubObject as
        // well.
        floatViewInfo = optSubObject("riverSdk", data)
        LogHelper.i(actionTag, "mode=$mode functionInfo:${JsonStringHelper.toJsonString(floatViewInfo)}")
    }

    /**
     * Any role that is not a RoleInfo clears the stored roleInfo. Role fields are added on top of the
     * function list params only when a RoleInfo is given.
     */
    public override fun getRequestParams(role: Any?): Bundle {
        roleInfo = if (role is RoleInfo) role else null
        // roleInfo goes to FunctionListManager first, and then the role fields are written into
        // the bundle it returns.
        val params: Bundle = FunctionListManager.getFunctionListParams(roleInfo)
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

    override fun onTrigger(context: Context, trigger: Trigger) {

    }
}
