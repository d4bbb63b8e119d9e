/*
 * Adapts the Java BaseAction contract for Kotlin subclasses. The overrides of getTag, getStage and
 * parseParams forward to actionTag, getTriggerType and onParams, so a subclass fills in only those
 * abstract members. Every action also gets the shared EventRecordService and default behaviour for
 * blocking and sub-object lookup.
 */
package com.lanrato.riversdk.base

import android.content.Context
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.core.tca.EventRecordService
import org.json.JSONObject

/**
 * Kotlin side of a TCA action, on top of the Java Action/BaseAction: actionTag is its tag,
 * getTriggerType its stage (1 or 2), onParams its parseParams and onTrigger (declared in Action)
 * runs it when its trigger fires.
 */
abstract class AbstractAction(actionName: String) : BaseAction(actionName) {

    abstract val actionTag: String

    /**
     * Where actions record the trigger events they wait for (one store for all actions).
     */
    val eventRecordService: EventRecordService = EventRecordService.getInstance()

    abstract fun getTriggerType(): Int

    /**
     * Hands the action its part of the server data for stage mode; role is the RoleInfo when
     * there is one.
     */
    abstract fun onParams(mode: Int, data: JSONObject?, role: Any?)

    /**
     * Variant that also gets every configured trigger; by default the triggers are not needed and
     * only data and role are passed on.
     */
    open fun onParams(mode: Int, allTrigger: List<*>?, data: JSONObject?, role: Any?) {
        // The four-argument form drops allTrigger and calls the abstract three-argument form, so a
        // subclass overrides it only when it needs the trigger list.
        onParams(mode, data, role)
    }

    /**
     * The object under keyTag when its "result" is 1, else null; an empty keyTag gives data itself.
     */
    open fun optSubObject(keyTag: String, data: JSONObject?): JSONObject? {
        return parseJSON(keyTag, data)
    }

    /**
     * Whether later actions wait for this one to finish.
     */
    open fun isBlocking(): Boolean {
        return true
    }

    /**
     * Activated, and the context is a usable activity.
     */
    fun isActivatedFor(context: Context): Boolean {
        // Both checks must hold: an activated action given a finishing activity still returns
        // false.
        return isActivated() && isValidActivity(context)
    }

    override fun getTag(): String {
        return actionTag
    }

    override fun getStage(): Int {
        return getTriggerType()
    }

    override fun parseParams(stage: Int, json: JSONObject?, role: Any?) {
        onParams(stage, json, role)
    }
}
