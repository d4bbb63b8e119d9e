/*
 * Turns the gameButton section of an action config into a stored JSON object, hands it to
 * GameButtonManager at init and shows the game button on each trigger. onParams must run before
 * init, because init loads nothing until gameButtonInfo is set. The action counts as activated
 * only while that object is non-empty.
 */
package com.lanrato.riversdk.action

import android.content.Context
import com.lanrato.riversdk.base.AbstractAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gamebutton.GameButtonManager
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.util.JsonStringHelper
import org.json.JSONObject

class GameButtonAction internal constructor(actionName: String) : AbstractAction(actionName) {
    private var gameButtonInfo: JSONObject? = null
    private var roleInfo: RoleInfo? = null
    override val actionTag = "GameButtonAction"

    override fun isActivated(): Boolean {
        return gameButtonInfo != null
    }
    override fun getTriggerType(): Int {
        return 2
    }

    override fun init(context: Context?) {
        val info = gameButtonInfo
        if (info != null) {
            GameButtonManager.loadGameButton(context, 1, info)
        }
    }

    override fun onParams(mode: Int, data: JSONObject?, role: Any?) {
        roleInfo = if(role is RoleInfo) role else null
        if (data != null) {
            gameButtonInfo = optSubObject("gameButton", data)
            // A missing or empty gameButton object clears gameButtonInfo and the action becomes
            // inactive. Null data leaves the previous value in place.
            if (gameButtonInfo != null && gameButtonInfo!!.length() > 0) {
                gameButtonInfo!!.put("triggerMode", mode)
            } else {
                gameButtonInfo = null
            }
        }
        LogHelper.i(actionTag, "mode=$mode gameBtnInfo:${JsonStringHelper.toJsonString(gameButtonInfo)}")
    }

    override fun onTrigger(context: Context, trigger: Trigger) {
        if(!isActivatedFor(context)){
            return
        }
        GameButtonManager.showGameButton(context)
    }


    /**
     * Returning true lets the game button be shown again on every qualifying trigger.
     */
    override fun isRepeatable(): Boolean {
        return true
    }
}
