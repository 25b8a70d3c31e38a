// Stand-in for the CM mini-game platform SDK (com.cmcm.cmgame.CmGameSdk): keeps the app's settings
// and a small game catalogue; games are played in GamePlayActivity, which reports the play time
// by broadcast (ACTION_GAME_STATE) when the player leaves. Only the members the app calls.
package com.cmcm.cmgame

import android.app.Application
import com.cmcm.cmgame.gamedata.CmGameAppInfo

object CmGameSdk {

    /** Broadcast sent to the app's own package when a game session ends. */
    const val ACTION_GAME_STATE = "com.cmcm.cmgame.ACTION_GAME_STATE"

    internal class GameInfo(val gameId: String, val name: String, val type: Int)

    /** The games this stand-in platform offers (no game host is reachable here). */
    internal val games = listOf(
        GameInfo("cm_2048", "2048", 1),
        GameInfo("cm_snake", "贪吃蛇", 1),
        GameInfo("cm_blocks", "俄罗斯方块", 2)
    )

    internal var appInfo: CmGameAppInfo? = null
    internal var imageLoader: IImageLoader? = null

    @JvmStatic
    fun initCmGameSdk(application: Application, appInfo: CmGameAppInfo, imageLoader: IImageLoader) {
        this.appInfo = appInfo
        this.imageLoader = imageLoader
    }
}
