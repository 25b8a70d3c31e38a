// Stand-in for the CM game SDK's app settings (com.cmcm.cmgame.gamedata.CmGameAppInfo with its
// nested TTInfo and GDTAdInfo): plain holders; only the members the app sets.
package com.cmcm.cmgame.gamedata

class CmGameAppInfo {
    var appId: String = ""
    var appHost: String = ""
    var ttInfo: TTInfo? = null
    var gdtAdInfo: GDTAdInfo? = null
    var rewardAdProbability: Int = 0
    var expressInterAdProbability: Int = 0

    class TTInfo {
        var rewardVideoId: String = ""
        var fullVideoId: String = ""
        var gameEndExpressFeedAdId: String = ""
        var gameListExpressFeedId: String = ""
    }

    class GDTAdInfo {
        var appId: String = ""
        var gameLoadInterId: String = ""
        var rewardVideoId: String = ""
        var bannerId: String = ""
        var playGameInterId: String = ""
    }
}
