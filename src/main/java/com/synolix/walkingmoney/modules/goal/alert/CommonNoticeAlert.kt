/*
 * A dialog that shows the given content and cannot be dismissed by back or an outside tap. The
 * close icon dismisses it without a callback, while the ensure button first runs the registered
 * listener and then dismisses.
 */
package com.synolix.walkingmoney.modules.goal.alert

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert

class CommonNoticeAlert (context: Context,val content: String ) : BaseAlert(context) {

    /**
     * Stays null until setEnsureButtonListener is called; the ensure button still dismisses when
     * no listener is set.
     */
    private var listener:(() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_notice)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.ensureBtn).setOnClickListener {
            listener?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.noticeContent).text = content
    }

    /**
     * Each call replaces the previous listener; it must be set before the ensure button is tapped
     * to take effect.
     */
    fun setEnsureButtonListener(listener:() -> Unit) {
        this.listener = listener
    }
}
