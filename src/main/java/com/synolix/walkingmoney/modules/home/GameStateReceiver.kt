/*
 * Logs the extras of each game state broadcast and saves its play time in seconds to MMKV.
 */
package com.synolix.walkingmoney.modules.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.mmkv.MMKV

class GameStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val gameId: String? = intent.getStringExtra("game_id")
        val gameName = intent.getStringExtra("game_name")
        val gameType: Int = intent.getIntExtra("game_type", 0)
        val gameState: String? = intent.getStringExtra("game_state")
        val playTime: Long = intent.getLongExtra("play_time", 0)
        Log.i(
            "cmgamesdk_Main2Activity",
            "GameStateBroadcast::gameId:$gameId gameName:$gameName gameType:$gameType gameState:$gameState playTime：$playTime"
        )
        // Milliseconds become seconds with truncation, so a play_time of 2500 stores 2 and a
        // missing extra stores 0. Each broadcast overwrites the stored value rather than adding to
        // it.
        val gameSecond = (playTime / 1000).toInt()
        MMKV.defaultMMKV().putInt("MMKV_GAME_SECOND", gameSecond)
    }
}
