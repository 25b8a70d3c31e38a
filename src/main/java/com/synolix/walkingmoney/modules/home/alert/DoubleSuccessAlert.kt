package com.synolix.walkingmoney.modules.home.alert

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert

/**
 * 看完视频后金币翻倍成功的提示
 */
class DoubleSuccessAlert(activity: Activity) : BaseAlert(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_double_success)
        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
        findViewById<Button>(R.id.ensureButton).setOnClickListener {
            dismiss()
        }
    }
}
