package com.synolix.walkingmoney.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebViewClient

import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * 网页页面：标题栏显示传入的标题，WebView 打开传入的网址
 */
class WebViewActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        fun startActivity(context: Context?, url: String, title: String) {
            val intent = SingleTopIntent(context, WebViewActivity::class.java)
            // The extra keys are private; pass the url and title through this method.
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE, title)
            context?.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        // A missing title shows as empty text.
        toolbarTitle.text = intent.getStringExtra(EXTRA_TITLE) ?: ""

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // 页面内的跳转留在本页打开
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onBackPressed() {
        // Back walks the page history first; the activity closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView must not be used after this.
        webView.destroy()
        super.onDestroy()
    }
}
