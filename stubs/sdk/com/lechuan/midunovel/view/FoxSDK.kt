// Stand-in for the Lechuan/Midu novel ad SDK (com.lechuan.midunovel.view.FoxSDK): nothing to set up
// here; only the members the app calls.
package com.lechuan.midunovel.view

import android.app.Application

object FoxSDK {

    @JvmStatic
    fun init(application: Application) {
    }
}
