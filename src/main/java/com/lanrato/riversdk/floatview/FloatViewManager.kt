package com.lanrato.riversdk.floatview

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.role.RoleInfo
import org.json.JSONObject

/**
 * The SDK float view (floating icon with the function menu) over the game's activity.
 */
object FloatViewManager {
    private const val TAG = "FloatViewManager"

    private var appContext: Context? = null

    fun initialize(activity: Activity?) {
        if (activity != null) {
            appContext = activity.applicationContext
        }
    }

    // No roleInfo member here: inside FloatViewManager.apply {} a caller's roleInfo must stay its own.
    fun showFloatView(activity: Activity?, role: RoleInfo?, floatViewInfo: JSONObject) {
        throw UnsupportedOperationException("pending")
    }
}
