/*
 * Shows the given content text in a notice dialog that cannot be cancelled. The close icon only
 * dismisses the dialog. The confirm button runs the optional listener first and then dismisses.
 * The listener is read when the button is clicked, so it can be set before or after the dialog is
 * shown.
 */
package com.synolix.walkingmoney.common

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert

class CommonNoticeAlert(context: Context, val content: String) : BaseAlert(context) {
    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_notice)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps are ignored, so only the two buttons can close the dialog.
        setCancelable(false)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.ensureBtn).setOnClickListener {
            listener?.invoke()
            dismiss()
        }

        val view = findViewById<TextView>(R.id.noticeContent)
        view.text = content
    }

    /**
     * Replaces any earlier listener; only one callback is kept.
     */
    fun setEnsureButtonListener(listener: () -> Unit) {
        this.listener = listener
    }
}
