/*
 * Shows the privacy policy screen, using the layout's toolbar as the action bar and a custom title
 * view in place of the default title.
 */
package com.synolix.walkingmoney.modules.me

import android.os.Bundle

import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R

import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The toolbar's navigation button closes this screen.
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "隐私政策"
    }
}
