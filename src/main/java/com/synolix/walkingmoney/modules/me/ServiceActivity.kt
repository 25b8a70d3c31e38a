/*
 * Shows the service agreement screen: it installs the layout's toolbar as the action bar and sets
 * a fixed custom title.
 */
package com.synolix.walkingmoney.modules.me

import android.os.Bundle

import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R

import kotlinx.android.synthetic.main.activity_service.*

class ServiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        setSupportActionBar(toolbar)
        // Hides the action bar's own title so only toolbarTitle shows text.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "服务协议"
    }
}
