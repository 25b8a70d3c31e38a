// Stand-in for the iBookStar novel SDK (com.iBookStar.views.YmConfig): remembers the application and
// opens a plain reader screen (NovelReaderActivity); only the members the app calls.
package com.iBookStar.views

import android.app.Application
import android.content.Intent
import android.util.Log

object YmConfig {

    private var application: Application? = null

    @JvmStatic
    fun initNovel(application: Application, appId: String) {
        this.application = application
    }

    /** Opens the reader; before initNovel there is nothing to open it from, so it only logs. */
    @JvmStatic
    fun openReader() {
        val app = application
        if (app == null) {
            Log.w("YmConfig", "openReader before initNovel")
            return
        }
        val intent = Intent(app, NovelReaderActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        app.startActivity(intent)
    }
}
