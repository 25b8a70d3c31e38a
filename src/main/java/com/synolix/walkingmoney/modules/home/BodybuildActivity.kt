/*
 * Shows one bodybuilding exercise full-screen. startActivity packs an animation resource id, a
 * title and a text as intent extras under the three FLAG keys, and onCreate reads them back by the
 * same keys, plays the animation and closes on the back button.
 */
package com.synolix.walkingmoney.modules.home

import android.content.Context
import android.os.Bundle

import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent
import kotlinx.android.synthetic.main.activity_bodybuild.*

class BodybuildActivity : BaseActivity() {
    companion object {
        const val FLAG_GIF = "gif"
        const val FLAG_TITLE = "title"
        const val FLAG_CONTENT = "content"

        fun startActivity(context: Context, gif: Int, title: String, content: String) {
            val intent = SingleTopIntent(context, BodybuildActivity::class.java)
            intent.putExtra(FLAG_GIF, gif)
            intent.putExtra(FLAG_TITLE, title)
            intent.putExtra(FLAG_CONTENT, content)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bodybuild)
        tvTitle.text = intent.getStringExtra(FLAG_TITLE)
        tvContent.text = intent.getStringExtra(FLAG_CONTENT)
        // A missing gif extra falls back to bodybuild1_gif, while the title and content have no
        // default.
        val gif = intent.getIntExtra(FLAG_GIF, R.drawable.bodybuild1_gif)
        // this.gif names the layout's image view, not the local resource id declared above.
        Glide.with(this)
            .load(gif)
            .into(this.gif)
        backBtn.setOnClickListener { finish() }
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .init()
    }

}
