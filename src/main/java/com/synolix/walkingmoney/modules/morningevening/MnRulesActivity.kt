/*
 * Shows a rules text handed in by the caller. startActivity puts the string into the intent under
 * FLAG_RULE_TEXT, and onCreate reads it back and sets it on the layout's text view. The toolbar's
 * title is hidden and it serves only as a back control that finishes the screen.
 */
package com.synolix.walkingmoney.modules.morningevening

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent

class MnRulesActivity : BaseActivity() {

    private var ruleStr: String = ""

    companion object{
        const val FLAG_RULE_TEXT = "flag_rule_text"
        fun startActivity(context: Context, ruleT: String) {
            val intent = SingleTopIntent(context, MnRulesActivity::class.java)
            intent.putExtra(FLAG_RULE_TEXT,ruleT)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lucky_draw_rules)
        // getStringExtra returns null when the extra is absent, so the !! throws unless the screen
        // was opened with FLAG_RULE_TEXT set, as startActivity does.
        ruleStr = intent.getStringExtra(FLAG_RULE_TEXT)!!
        findViewById<TextView>(R.id.textView).text = ruleStr

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }
}
