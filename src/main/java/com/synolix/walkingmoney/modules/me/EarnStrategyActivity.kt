/*
 * Shows a static guide screen from its layout, with a fixed title and a toolbar whose back arrow
 * finishes the activity. It holds no state and makes no requests.
 */
package com.synolix.walkingmoney.modules.me

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R

class EarnStrategyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_strategy)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // Hides the default action bar title so only the custom toolbarTitle text is shown.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        finish()
                    }
                }
        )
        val toolbarTitle: TextView = findViewById(R.id.toolbarTitle)
        toolbarTitle.text = "赚钱攻略"
    }
}
