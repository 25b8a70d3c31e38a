// Stand-in for the Lechuan/Midu novel ad SDK (com.lechuan.midunovel.view.FoxSDK): remembers the
// application it was started with; only the members the app calls.
package com.lechuan.midunovel.view

import android.app.Application

object FoxSDK {

    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
