package com.lanrato.riversdk.floatview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.floatmenu.FloatMenuActionHandler
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.service.floatview.FloatMenuListener
import org.json.JSONObject

/**
 * The SDK float view (floating icon with the function menu) over the game's activity. The config
 * ("riverSdk") is a FunctionInfo: sdk_state 1 shows the icon, function_lists are the menu entries.
 */
object FloatViewManager {
    private const val TAG = "FloatViewManager"

    private var appContext: Context? = null
    private var floatView: View? = null
    private val menuListener: FloatMenuListener = FloatMenuActionHandler()

    fun initialize(activity: Activity?) {
        if (activity != null) {
            appContext = activity.applicationContext
        }
    }

    // No roleInfo member here: inside FloatViewManager.apply {} a caller's roleInfo must stay its own.
    /**
     * Replaces the icon shown before; nothing shows when sdk_state is not 1. Tapping the icon
     * opens the menu, and an entry opens through FloatMenuActionHandler.
     */
    fun showFloatView(activity: Activity?, role: RoleInfo?, floatViewInfo: JSONObject) {
        (floatView?.parent as? ViewGroup)?.removeView(floatView)
        floatView = null
        LogHelper.i(TAG, "showFloatView role=${role?.roleId} info=$floatViewInfo")
        if (activity == null || floatViewInfo.optInt("sdk_state") != 1) {
            return
        }
        val info = GsonUtils.getGson().fromJson(floatViewInfo.toString(), FunctionInfo::class.java)
        val view = ImageView(activity)
        view.id = ResourceUtils.getResourceId(activity, "r1_float_view")
        view.setImageResource(ResourceUtils.getDrawableId(activity, "r1_float_icon"))
        view.setOnClickListener { showMenu(activity, info) }
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        floatView = view
    }

    private fun showMenu(activity: Activity, info: FunctionInfo) {
        val menus = info.function_lists ?: emptyList()
        AlertDialog.Builder(activity)
            .setItems(menus.map { it.getFUNCTION_NAME() }.toTypedArray()) { _, which ->
                menuListener.handleMenuClick(activity, info, menus[which])
            }
            .show()
    }
}
