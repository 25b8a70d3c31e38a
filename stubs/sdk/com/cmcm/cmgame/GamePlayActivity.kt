// Stand-in for the CM game SDK's game screen: shows the chosen game, counts the time it is in the
// foreground and, when the player leaves, broadcasts CmGameSdk.ACTION_GAME_STATE to the app's
// package with game_id, game_name, game_type, game_state and play_time (ms). Needs a manifest entry.
package com.cmcm.cmgame

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class GamePlayActivity : Activity() {

    companion object {
        const val EXTRA_GAME_ID = "game_id"
        const val EXTRA_GAME_NAME = "game_name"
        const val EXTRA_GAME_TYPE = "game_type"
    }

    private var playedMillis = 0L
    private var resumedAt = -1L
    private var reported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER

        val title = TextView(this)
        title.gravity = Gravity.CENTER
        title.textSize = 20f
        title.text = intent.getStringExtra(EXTRA_GAME_NAME) ?: "小游戏"
        layout.addView(title)

        val quit = Button(this)
        quit.text = "退出游戏"
        quit.setOnClickListener { finish() }
        layout.addView(quit)
        setContentView(layout)
    }

    override fun onResume() {
        super.onResume()
        resumedAt = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        stopClock()
    }

    private fun stopClock() {
        if (resumedAt >= 0) {
            playedMillis += SystemClock.elapsedRealtime() - resumedAt
            resumedAt = -1
        }
    }

    /** Reports the session once, before the screen goes, so the list screen finds it on return. */
    override fun finish() {
        if (!reported) {
            reported = true
            stopClock()
            val state = Intent(CmGameSdk.ACTION_GAME_STATE)
            state.setPackage(packageName)
            state.putExtra("game_id", intent.getStringExtra(EXTRA_GAME_ID))
            state.putExtra("game_name", intent.getStringExtra(EXTRA_GAME_NAME))
            state.putExtra("game_type", intent.getIntExtra(EXTRA_GAME_TYPE, 0))
            state.putExtra("game_state", "end")
            state.putExtra("play_time", playedMillis)
            sendBroadcast(state)
        }
        super.finish()
    }
}
