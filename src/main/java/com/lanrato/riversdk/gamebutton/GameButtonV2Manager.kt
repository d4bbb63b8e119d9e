/*
 * Turns the recorded trigger events into a button list request for the game. init stores the app
 * context and the event record service that handleOperation reads, so before init the event list
 * is empty and only the passed context is used.
 */
package com.lanrato.riversdk.gamebutton

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.EventRecordService
import com.lanrato.riversdk.core.tca.TcaManager

/**
 * Game buttons (second version), shown from the recorded "gameButton" trigger events. Operation 1
 * loads the buttons, 2 refreshes them after an event; either way the game gets the list for the
 * recorded events (see GameButtonManager).
 */
object GameButtonV2Manager {
    private const val TAG = "GameButtonV2Manager"

    // Not named eventRecordService: callers inside GameButtonV2Manager.apply {} mean their own.
    private var recordService: EventRecordService? = null
    private var appContext: Context? = null

    fun init(context: Context?, service: EventRecordService) {
        appContext = context?.applicationContext ?: context
        recordService = service
        LogHelper.d(TAG, "init")
    }

    fun handleOperation(context: Context?, operation: Int) {
        // Event names with duplicates dropped, in first-seen order and comma-joined: events A, B,
        // A give "A,B".
        val events = recordService?.events?.map { it.eventName }?.distinct()?.joinToString(",") ?: ""
        LogHelper.d(TAG, "handleOperation operation=$operation events=$events")
        GameButtonManager.requestButtonList(context ?: appContext, TcaManager.getInstance().stage, events, true)
    }
}
