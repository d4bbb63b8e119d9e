package com.lanrato.riversdk.gamebutton

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.EventRecordService

/**
 * Game buttons (second version), shown from the recorded "gameButton" trigger events. Operation 1
 * loads the buttons, 2 refreshes them after an event.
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
        throw UnsupportedOperationException("pending")
    }
}
