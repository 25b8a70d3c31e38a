/*
 * Shows the about screen: a toolbar with a back arrow, the contact text passed in by the caller, a
 * fixed version label, and links to the service and privacy-policy screens. A hidden tap counter
 * on the title reveals a button. That button flips a debug flag kept in the default MMKV store and
 * switches release logging in Logger to match. Callers are expected to open the screen through the
 * companion startActivity so the contact extra is set; otherwise the extra reads as null and the
 * label shows the text "null".
 */
package com.synolix.walkingmoney.modules.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.SingleTopIntent
import com.tencent.mmkv.MMKV

class AboutActivity : BaseActivity() {
    /**
     * Uptime in milliseconds of the first tap in the current burst; zero means no burst has
     * started yet. uptimeMillis is used so changes to the wall clock do not move the window.
     */
    private var firstClickTime: Long = 0
    /**
     * Number of title taps counted since firstClickTime.
     */
    private var mClickSum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the activity was not launched with this extra.
        val consult: String? = intent.getStringExtra(MMKV_KEY_CONSULT_INFO)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        finish()
                    }
                }
        )
        val toolbarTitle: TextView = findViewById(R.id.toolbarTitle)
        toolbarTitle.text = "关于我们"

        val consultInfoTv: TextView = findViewById(R.id.consultInfoTv)
        consultInfoTv.text = "联系方式:$consult"

        // Tapping the title 8 times within 2 seconds of the first tap reveals the log switch
        val titleView: TextView = findViewById(R.id.toolbarTitle)
        // Once the count reaches 8, every further tap inside the same window fires the toast again
        // and re-syncs the button label, so the 9th tap at 1.5 s repeats it. A tap at 2000 ms or
        // later starts a new burst with the count back at 1.
        titleView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(firstClickTime <= 0){
                    firstClickTime = SystemClock.uptimeMillis()
                    mClickSum = 1
                } else {
                    if(SystemClock.uptimeMillis() - firstClickTime < 2000) {
                        mClickSum += 1
                        if(mClickSum >= 8) {
                            showToast(this@AboutActivity, "开启调试模式")
                            findViewById<Button>(R.id.logBtn).visibility = View.VISIBLE
                            // The label names the action the button will take next, so it reads
                            // the stored flag rather than assuming logging is off.
                            if (MMKV.defaultMMKV().getBoolean(MMKV_KEY_SHOW_DEBUG, false)) {
                                findViewById<Button>(R.id.logBtn).setText("关闭日志")
                            } else {
                                findViewById<Button>(R.id.logBtn).setText("打开日志")
                            }
                        }
                    } else {
                        firstClickTime = SystemClock.uptimeMillis()
                        mClickSum = 1
                    }
                }
            }

        })

        val logSwitchBtn = findViewById<Button>(R.id.logBtn)
        // Toggles the stored flag and applies the same value to Logger right away, so the change
        // takes effect now and the choice is kept in MMKV.
        logSwitchBtn.setOnClickListener {
            if (MMKV.defaultMMKV().getBoolean(MMKV_KEY_SHOW_DEBUG, false)) {
                MMKV.defaultMMKV().putBoolean(MMKV_KEY_SHOW_DEBUG, false)
                findViewById<Button>(R.id.logBtn).setText("打开日志")
                Logger.setReleaseEnable(false)
            } else {
                MMKV.defaultMMKV().putBoolean(MMKV_KEY_SHOW_DEBUG, true)
                Logger.setReleaseEnable(true)
                findViewById<Button>(R.id.logBtn).setText("关闭日志")
            }
        }

        val textView = findViewById<View>(R.id.versionNameTextView) as TextView
        textView.text = "v1.0.0"

        val serviceTextView = findViewById<View>(R.id.serviceTextView) as TextView
        serviceTextView.setOnClickListener {
            startActivity(SingleTopIntent(this,ServiceActivity::class.java))
        }

        val privacyPolicy = findViewById<View>(R.id.privacyPolicy) as TextView
        privacyPolicy.setOnClickListener {
            startActivity(SingleTopIntent(this, PrivacyPolicyActivity::class.java))
        }
    }

    companion object {
        /**
         * Used in this file only as the intent extra key for the contact text, not as an MMKV key.
         */
        const val MMKV_KEY_CONSULT_INFO = "MMKV_KEY_CONSULT_INFO"

        const val MMKV_KEY_SHOW_DEBUG = "MMKV_KEY_SHOW_DEBUG"

        /**
         * Builds an intent carrying the contact text and starts it from the given context. The
         * assignment to flags replaces whatever flags SingleTopIntent set with
         * FLAG_ACTIVITY_SINGLE_TOP alone.
         */
        fun startActivity(context: Context, consult: String) {
           val intent =  SingleTopIntent(context, AboutActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
               putExtra(MMKV_KEY_CONSULT_INFO, consult)
            }
            context.startActivity(intent)
        }
    }
}
