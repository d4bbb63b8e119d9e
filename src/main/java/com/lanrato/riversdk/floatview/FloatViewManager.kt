/*
 * A singleton object that holds at most one float icon at a time. showFloatView removes any
 * earlier icon, parses the config into a FunctionInfo, adds an ImageView to the activity's content
 * frame, then asks menuListener for a fresh function list. The click listener and the load
 * callback share the local info, so a loaded list replaces the config's entries for later taps.
 * The load result is posted to the main thread before it touches the view.
 */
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
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.floatmenu.FloatMenuActionHandler
import com.lanrato.riversdk.role.RoleInfo
import com.lanrato.riversdk.service.floatview.FloatMenuListener
import org.json.JSONObject

/**
 * The SDK float view (floating icon with the function menu) over the game's activity. The config
 * ("riverSdk") is a FunctionInfo: sdk_state 1 shows the icon, function_lists are the menu entries
 * until the listener has loaded the function list. The icon is activated while an entry has a red
 * point; such an entry is marked in the menu, whose last entry is the game helper.
 */
object FloatViewManager {
    private const val TAG = "FloatViewManager"

    /**
     * Set by initialize only; a null activity leaves the earlier value in place.
     */
    private var appContext: Context? = null
    /**
     * The icon currently attached; showFloatView detaches it first, whether or not a new one is
     * shown.
     */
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
        // Cleared before the state check, so an sdk_state other than 1 or a null activity leaves
        // no icon at all.
        floatView = null
        LogHelper.i(TAG, "showFloatView role=${role?.roleId} info=$floatViewInfo")
        if (activity == null || floatViewInfo.optInt("sdk_state") != 1) {
            return
        }
        // A var captured by both the click lambda and the callback: Kotlin shares it, so a later
        // info = data is what the next tap's showMenu gets.
        var info = GsonUtils.getGson().fromJson(floatViewInfo.toString(), FunctionInfo::class.java)
        val view = ImageView(activity)
        view.id = ResourceUtils.getResourceId(activity, "r1_float_view")
        view.setImageResource(ResourceUtils.getDrawableId(activity, "r1_float_icon"))
        view.setOnClickListener { showMenu(activity, view, info) }
        // Placed at the start edge, centred vertically, in the content FrameLayout; if that view
        // is missing nothing is added, but floatView still holds the view.
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        floatView = view
        view.isActivated = menuListener.hasRedPoint(info)
        menuListener.loadFunctionList(activity, object : ResultCallback<FunctionInfo> {
            override fun onSuccess(code: Int, data: FunctionInfo?) {
                TaskExecutor.getInstance().runOnMainThread {
                    // A null result keeps the config's entries and the icon's activation state.
                    if (data != null) {
                        info = data
                        view.isActivated = menuListener.hasRedPoint(data)
                    }
                }
            }

            // Refusals and errors only log; the config's entries stay in use.
            override fun onFailure(code: Int, msg: String?) {
                LogHelper.w(TAG, "loadFunctionList refused code=$code msg=$msg")
            }

            override fun onError(code: Int, msg: String?) {
                LogHelper.w(TAG, "loadFunctionList error code=$code msg=$msg")
            }
        })
    }

    private fun showMenu(activity: Activity, icon: View, info: FunctionInfo) {
        val menus = info.function_lists ?: emptyList()
        // Entries whose HAS_RED_POINT is the string 1 get a trailing dot, and the helper name is
        // added last; with two entries, taps 0 and 1 go to handleMenuClick and tap 2 goes to
        // openHelper.
        val names = menus.map { if ("1" == it.getHAS_RED_POINT()) "${it.getFUNCTION_NAME()} •" else it.getFUNCTION_NAME() } +
            ResourceUtils.getString(activity, "r1_float_game_helper")
        AlertDialog.Builder(activity)
            .setItems(names.toTypedArray()) { _, which ->
                if (which < menus.size) {
                    menuListener.handleMenuClick(activity, info, menus[which])
                    // Worked out again from info after the handler runs, so any change it makes to
                    // the red points shows on the icon.
                    icon.isActivated = menuListener.hasRedPoint(info)
                } else {
                    menuListener.openHelper(activity, info)
                }
            }
            .show()
    }
}
