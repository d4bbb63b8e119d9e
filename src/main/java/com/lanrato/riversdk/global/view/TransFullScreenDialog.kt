/*
 * A dialog that fills the whole window with a transparent view and forwards each tap on that view
 * to the callback, passing the dialog itself.
 */
package com.lanrato.riversdk.global.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.lanrato.riversdk.dialog.DialogTouchCallback

/**
 * 全屏的透明Dialog
 */
class TransFullScreenDialog(context: Context, callback: DialogTouchCallback?) :
    Dialog(context) {

    init {

        val mask = View(context)
        setContentView(mask)

        setWindowFullScreen()
        setCancelable(false)
        // The dialog is not cancelable by back or outside touch, so with a null callback taps do
        // nothing and only a dismiss call closes it.
        mask.setOnClickListener { callback?.onTouch(this@TransFullScreenDialog) }

    }

    private fun setWindowFullScreen() {
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT

        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }
}
