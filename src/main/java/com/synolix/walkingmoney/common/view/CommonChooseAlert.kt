package com.synolix.walkingmoney.common.view

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import com.synolix.walkingmoney.R

/**
 * 标题、说明与两个按钮的选择弹框：取消只关闭，确定先关闭再回调
 */
class CommonChooseAlert(
    activity: Activity,
    private val title: String,
    private val desc: String,
    private val cancelText: String,
    private val ensureText: String
) : BaseAlert(activity) {

    /**
     * While null, the ensure button only dismisses.
     */
    private var listener: (() -> Unit)? = null

    init {
        // Sets the owner so loadFullScreenVideoAd has an activity to show the video over.
        ownerActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_choose)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<TextView>(R.id.chooseTitle).text = title
        findViewById<TextView>(R.id.chooseDesc).text = desc
        findViewById<TextView>(R.id.cancelButton).apply {
            text = cancelText
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.ensureButton).apply {
            text = ensureText
            setOnClickListener {
                // Dismissed before the callback runs, so a callback that opens another dialog or
                // screen does so with this one already closed.
                dismiss()
                listener?.invoke()
            }
        }
    }

    fun setEnsureButtonListener(listener: () -> Unit) {
        this.listener = listener
    }
}
