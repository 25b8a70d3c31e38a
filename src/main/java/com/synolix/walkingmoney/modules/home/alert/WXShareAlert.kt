/*
 * Shows a dialog that the user can close only with the close image or the paste button. The paste
 * button copies shareInfo to the clipboard as plain text, calls openWXApp on WXManager.wxApi, runs
 * the optional callback and then dismisses the dialog.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert
import com.synolix.walkwhole.wxapi.WXManager
import kotlinx.android.synthetic.main.alert_wx_share.*

class WXShareAlert(context: Context, val shareInfo: String) : BaseAlert(context) {

    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_wx_share)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses do not close the dialog.
        setCancelable(false)
        closeImageView.setOnClickListener {
            dismiss()
        }
        pasteButton.setOnClickListener {
            val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clipboard is filled before the other app is opened, so the text is ready to
            // paste there. The first argument is only a label, not the pasted content.
            clip.primaryClip = ClipData.newPlainText("InviteContent", shareInfo)
            WXManager.wxApi.openWXApp()
            // The callback runs after the app-open call and before the dismiss.
            listener?.invoke()
            dismiss()
        }
    }

    fun setPasteButtonListener(listener: () -> Unit) {
        this.listener = listener
    }

}
