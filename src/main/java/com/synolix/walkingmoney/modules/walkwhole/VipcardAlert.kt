/*
 * Shows a non-cancelable dialog with two tappable views; each tap first dismisses the dialog and
 * then runs the callback registered for that view. Both callbacks are optional nullable fields, so
 * a tap before registration only closes the dialog.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.content.Context
import android.os.Bundle
import android.view.View

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert

class VipcardAlert(context: Context) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_vipcard)
        // The back key and outside touches cannot close it, so only the two views dismiss it.
        setCancelable(false)

        findViewById<View>(R.id.view1).setOnClickListener {
            dismiss()
            privilegeListener?.invoke()
        }

        findViewById<View>(R.id.view2).setOnClickListener {
            dismiss()
            listener?.invoke()
        }
    }

    private var privilegeListener: (() -> Unit)? = null
    fun setPrivilegeListener(listener: () -> Unit) {
        this.privilegeListener = listener
    }


    private var listener: (() -> Unit)? = null
    fun setNomalListener(listener: () -> Unit) {
        this.listener = listener

    }
}
