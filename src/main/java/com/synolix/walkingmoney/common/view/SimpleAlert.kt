package com.synolix.walkingmoney.common.view

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.synolix.walkingmoney.R

/**
 * 一条提示和一个按钮，点按钮或右上角关闭即消失
 */
class SimpleAlert(context: Context, private val message: String, private val buttonText: String) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_notice)
        // Transparent window so only the layout's own shape shows, not the default dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<TextView>(R.id.noticeContent).text = message
        val button = findViewById<TextView>(R.id.ensureBtn)
        button.text = buttonText
        button.setOnClickListener { dismiss() }
        // The button and the close icon behave the same: both only dismiss, with no callback.
        findViewById<android.view.View>(R.id.closeImageView).setOnClickListener { dismiss() }
    }
}
