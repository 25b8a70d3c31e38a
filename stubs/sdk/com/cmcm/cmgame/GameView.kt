// Stand-in for the CM game SDK's game-list view (the view behind `gameView` in
// activity_game_center): lists CmGameSdk's games; tapping one opens GamePlayActivity.
package com.cmcm.cmgame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class GameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Builds the list; without initCmGameSdk it says the games are unavailable. */
    fun inflate(activity: Activity) {
        removeAllViews()
        if (CmGameSdk.appInfo == null) {
            val empty = TextView(activity)
            empty.gravity = Gravity.CENTER
            empty.text = "游戏暂不可用"
            addView(empty, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            return
        }

        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        val rowHeight = dp(64f)
        for (game in CmGameSdk.games) {
            val row = LinearLayout(activity)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(dp(16f), 0, dp(16f), 0)

            val icon = ImageView(activity)
            // The stand-in catalogue has no icon addresses, so the loader shows the default icon.
            CmGameSdk.imageLoader?.loadImage(activity, "", icon, android.R.drawable.sym_def_app_icon)
            row.addView(icon, LinearLayout.LayoutParams(dp(44f), dp(44f)))

            val name = TextView(activity)
            name.text = game.name
            name.setTextColor(Color.BLACK)
            name.setPadding(dp(12f), 0, 0, 0)
            row.addView(name, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

            val play = TextView(activity)
            play.text = "开始游戏"
            play.setTextColor(Color.WHITE)
            play.setBackgroundColor(0xFF2E7D32.toInt())
            play.setPadding(dp(12f), dp(6f), dp(12f), dp(6f))
            row.addView(play, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

            val open = OnClickListener {
                val intent = Intent(activity, GamePlayActivity::class.java)
                intent.putExtra(GamePlayActivity.EXTRA_GAME_ID, game.gameId)
                intent.putExtra(GamePlayActivity.EXTRA_GAME_NAME, game.name)
                intent.putExtra(GamePlayActivity.EXTRA_GAME_TYPE, game.type)
                activity.startActivity(intent)
            }
            row.setOnClickListener(open)
            play.setOnClickListener(open)
            list.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight))
        }
        val scroll = ScrollView(activity)
        scroll.addView(list)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
