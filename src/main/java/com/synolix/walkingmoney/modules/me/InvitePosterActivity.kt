/*
 * Shows the about layout with nothing bound, so every view in it keeps its layout defaults.
 */
package com.synolix.walkingmoney.modules.me

import android.os.Bundle
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R

class InvitePosterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }
}
