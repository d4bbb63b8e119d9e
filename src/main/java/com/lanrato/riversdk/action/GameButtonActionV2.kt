/*
 * Activates the game button from the gameButton triggers in a trigger list, not from a single JSON
 * object. It records their events through eventRecordService and then drives GameButtonV2Manager.
 * The four-argument onParams fills gameButtonTriggers and roleInfo, init sets up the manager and
 * runs operation 1, and each later trigger runs operation 2. Only gameButtonTriggers decides
 * isActivated, so onParams has to run before triggers take effect.
 */
package com.lanrato.riversdk.action

import android.content.Context
import com.lanrato.riversdk.base.AbstractAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.tca.model.RecordEvent
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gamebutton.GameButtonV2Manager
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.util.CommonUtils
import org.json.JSONException
import org.json.JSONObject

class GameButtonActionV2(actionName: String): AbstractAction(actionName) {
    private var roleInfo: RoleInfo? = null
    private var gameButtonTriggers: Set<Trigger>? = null
    companion object{
        const val TAG = "GameButtonActionV2"
    }
    override val actionTag: String
        get() = TAG

    /**
     * A null set and an empty set both count as inactive. For example, a list with no gameButton
     * triggers leaves an empty set, so this returns false.
     */
    override fun isActivated(): Boolean {
        return gameButtonTriggers?.isNotEmpty() ?: false
    }
    override fun getTriggerType(): Int {
        return 2
    }
    override fun isRepeatable(): Boolean {
        return true
    }
    override fun init(context: Context?) {
        LogHelper.i(TAG, "process isActivated: ${isActivated()} gameBtnTriggers: ${gameButtonTriggers}")
        // The manager gets eventRecordService before handleOperation runs. This happens whether or
        // not the action is activated.
        GameButtonV2Manager.apply {
            this.init(context, eventRecordService)
            this.handleOperation(context, 1)
        }
    }

    /**
     * The three-argument form does nothing. Trigger data arrives only through the overload that
     * takes allTrigger.
     */
    override fun onParams(mode: Int, data: JSONObject?, role: Any?) {
    }

    override fun onParams(mode: Int, allTrigger: List<*>?, data: JSONObject?, role: Any?) {
        LogHelper.d(TAG, "parseParams mode:$mode, allTrigger:$allTrigger, t:$role")
        // Null data changes nothing. A null or empty trigger list clears gameButtonTriggers, and
        // because apply is inline, the return leaves onParams itself.
        data?.apply {
            if(allTrigger.isNullOrEmpty()){
                gameButtonTriggers = null
                return
            }
            // This must run before recordTriggers, which reads roleInfo for every gameButton
            // trigger that has an event name (no role while none was given). A role that is not a
            // RoleInfo keeps the earlier roleInfo.
            if(role is RoleInfo) roleInfo = role
            //解析与记录 triggerList
            recordTriggers(allTrigger)
            //解析GameButtonList
            parseGameButtonList(this, mode)
        }
    }

    /**
     * 解析与记录 triggerList
     */
    private fun recordTriggers(allTrigger: List<*>) {
        // recordEvents is a HashSet, so equal events are saved once. The triggers keep their list
        // order in a LinkedHashSet.
        val recordEvents = HashSet<RecordEvent>(4)
        val gameBtnTriggers = LinkedHashSet<Trigger>()
        for (trigger in allTrigger) {
            // Entries that are not Trigger objects are skipped. For example, [a gameButton trigger
            // named "x", a trigger with another tca, a gameButton trigger with an empty eventName]
            // gives two gameButton triggers and one RecordEvent.
            if (trigger !is Trigger) {
                continue
            }

            // 过滤出 tca = "gameButton" 带展示的数据
            if ("gameButton" == trigger.tcaAction) {
                gameBtnTriggers.add(trigger)
                if (trigger.eventName.isNotEmpty()) {
                    // Each record carries the current userId and the role ids, which are null when
                    // no roleInfo is set. It also holds the trigger's event fields, the current
                    // time and a fixed 0.
                    val record = RecordEvent(
                            UserInformation.getInstance().userId,
                            roleInfo?.serverId, roleInfo?.roleId,
                            trigger.eventType,
                            trigger.eventName,
                            trigger.eventValue,
                            CommonUtils.getSystemTimeMillis(),
                            0)
                    recordEvents.add(record)
                }
            }
        }
        //保存事件
        if (recordEvents.isNotEmpty()) {
            eventRecordService.saveEvents(recordEvents)
        }

        // The new set replaces the previous one outright, so triggers from an earlier call are
        // dropped.
        gameButtonTriggers = gameBtnTriggers
        LogHelper.d(TAG, "parseTriggers gameBtnTriggers:$gameButtonTriggers")
        LogHelper.d(TAG, "parseTriggers recordEvents: $recordEvents")
    }

    /**
     * 解析GameButtonList
     */
    private fun parseGameButtonList(data: JSONObject, mode: Int) {
        // JSONObject.put declares JSONException, which is only printed here.
        try {
            val gameButtonInfo: JSONObject? = optSubObject("gameButton", data)
            if (gameButtonInfo != null && gameButtonInfo.length() > 0) {
                gameButtonInfo.put("triggerMode", mode)
            }
            LogHelper.i(TAG, "parseGameButtonList currGameBtnInfo: $gameButtonInfo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    override fun onTrigger(context: Context?, trigger: Trigger?) {
        LogHelper.i(actionTag,"process isActivated: ${isActivated()} trigger: $trigger gameBtnTriggers: ${gameButtonTriggers}")
        if(!isActivated()){
            return
        }

        // A finish_add_server trigger is logged and ignored. Any other trigger reaches
        // handleOperation with operation 2.
        if(trigger?.eventName == "finish_add_server"){
            LogHelper.i(TAG,"process finish_add_server, return")
            return
        }

        val operation = if(trigger?.eventName == "finish_add_server") 1 else 2
        GameButtonV2Manager.handleOperation(context, operation)
    }
}
