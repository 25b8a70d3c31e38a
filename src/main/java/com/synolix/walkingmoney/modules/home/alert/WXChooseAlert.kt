/*
 * Shows a dialog pinned to the bottom of the screen and stretched to the full display width, with
 * two share buttons. Each button runs the callback stored by its setter, if one was set, and then
 * dismisses the dialog. The click handlers read the fields only when a button is tapped, so the
 * setters work before or after the dialog is shown.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.Gravity

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert
import kotlinx.android.synthetic.main.alert_wx_choose.*

class WXChooseAlert(context: Context) : BaseAlert(context) {

    private var shareWechatlistener: (() -> Unit)? = null
    private var shareFirendslistener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_wx_choose)
        // Clears the default dialog background so only the layout's own drawing is visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(true)
        window?.setGravity(Gravity.BOTTOM)
        window?.windowManager
        val display = window?.windowManager?.defaultDisplay
        val params = window?.attributes
        // The width is copied from the display into the params, and it takes effect once the
        // params are assigned back to the window.
        params?.width = display?.width!!
        window?.attributes = params
        shareWechat.setOnClickListener {
            shareWechatlistener?.invoke()
            dismiss()
        }
        shareFirends.setOnClickListener {
            shareFirendslistener?.invoke()
            dismiss()
        }
    }

    fun setWechatButtonClickedListener(listener: () -> Unit) {
        this.shareWechatlistener = listener
    }

    fun setFirendsClickedListener(listener: () -> Unit) {
        this.shareFirendslistener = listener
    }


}
