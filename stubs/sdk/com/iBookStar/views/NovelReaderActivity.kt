// Stand-in for the iBookStar novel SDK's reader screen: a plain page saying what it is, opened by
// YmConfig.openReader(). Needs a manifest entry.
package com.iBookStar.views

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class NovelReaderActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.textSize = 18f
        text.text = "小说阅读"
        text.setOnClickListener { finish() }
        setContentView(text)
    }
}
