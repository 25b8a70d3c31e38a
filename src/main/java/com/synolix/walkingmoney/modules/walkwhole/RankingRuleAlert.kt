package com.synolix.walkingmoney.modules.walkwhole

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert

/**
 * 步数排行榜规则
 */
class RankingRuleAlert(context: Context) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_ranking_rule)
        // A transparent window background leaves only the layout's own background visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        // Dialog windows do not fill the width by default. The changed attributes only take effect
        // when assigned back to the window.
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        findViewById<View>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
    }
}
