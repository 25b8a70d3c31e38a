/*
 * Opens LoginPathChooseActivity from any Context through SingleTopIntent, always putting the
 * boolean extra notSplashLogin as true.
 */
package com.synolix.walkingmoney.common

import android.content.Context
import com.synolix.walkingmoney.modules.login.LoginPathChooseActivity

object ToLoginManager {
    fun startLoginActivity(activity: Context) {
        val intent = SingleTopIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true)
        activity.startActivity(intent)
    }
}
