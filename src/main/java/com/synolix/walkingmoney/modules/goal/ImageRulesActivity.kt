/*
 * Shows a generic rules screen made of a toolbar title and one image, both passed in as intent
 * extras by startActivity. onCreate reads them back, falling back to ic_reach_goal_rule when no
 * drawable id was given.
 */
package com.synolix.walkingmoney.modules.goal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar

import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent

/**
 *  通用规则页
 */
class ImageRulesActivity : BaseActivity() {

    companion object{
        const val DRAWABLE_RES = "DRAWABLE_RES"
        const val RULE_TITLE = "RULE_TITLE"
        /**
         * Title and drawable id travel under RULE_TITLE and DRAWABLE_RES, the keys onCreate reads.
         */
        fun startActivity(context: Context, title:String, @DrawableRes drawableRes: Int) {
            val intent =
                SingleTopIntent(
                    context,
                    ImageRulesActivity::class.java
                )
            intent.putExtra(RULE_TITLE, title)
            intent.putExtra(DRAWABLE_RES, drawableRes)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_rule)
        // The toolbar becomes the action bar with its own title hidden, so the text shows only in
        // the toolbarTitle view.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        val imageRes = intent.getIntExtra(DRAWABLE_RES, R.drawable.ic_reach_goal_rule)
        // Is null when RULE_TITLE was not supplied, in which case the title view shows no text.
        val title = intent.getStringExtra(RULE_TITLE)
        findViewById<TextView>(R.id.toolbarTitle).text = title
        findViewById<ImageView>(R.id.imageRuleImg).setImageResource(imageRes)
    }

}
