/*
 * Gathers the string constants used as analytics event names and values. PARAMS_COMMON_ entries
 * name ad outcomes, and EVENT_ entries name events, grouped under the Chinese headings.
 */
package com.synolix.walkingmoney.common

/**
 * Each member is a const val, so its string is inlined into every caller at compile time, and a
 * changed value reaches callers only when they are rebuilt.
 */
object UMengConst {
    //通用
    const val PARAMS_COMMON_ADVIEWED = "AdViewed"               //广告看到
    const val PARAMS_COMMON_ADCLICKED = "onAdClicked"           //广告点击
    const val PARAMS_COMMON_ADCLOSE = "onAdClosed"              //广告关闭
    const val PARAMS_COMMON_VIDEO_COMPLETE = "onVideoComplete"  //视频播放完毕
    const val PARAMS_COMMON_ADFAILED_NOFILL = "AdFailedNoFill"  //广告请求失败
    const val PARAMS_COMMON_ADFAILED_SHOWFAIL = "AdFailedShowFail" //广告展示失败
    const val PARAMS_COMMON_ADREWARD_VERIFY = "AdRewardVerify"          //激励视频奖励验证成功
    const val PARAMS_COMMON_ADCHANCE = "AdChance"

    //所有获得金币点击率
    const val EVENT_GET_COIN_RATE = "GetCoinClickRate"
    const val EVENT_GET_COIN_RATE_GLOD_CLICKED = "GoldFirstClicked"     //金币率第一次点击
    const val EVENT_GET_COIN_RATE_GLOD_VIEWED = "GoldFirstViewed"       //金币率第一次看到

    //老虎机
    const val PARAMS_TIGER_CHANCE = "Tiger"

    //全面屏风格页点击率
    const val EVENT_INTERSTITIAL_STYLE_CLICK_RATE = "InterstitialStyleClickRate"
    /**
     * This pair sits under the interstitial style heading, while its values name full-screen
     * video.
     */
    const val EVENT_INTERSTITIAL_STYLE_FULLSCREEN_VIEWED = "FullScreenVideoViewed"              //全面屏看到
    const val EVENT_INTERSTITIAL_STYLE_FULLSCREEN_CLICKED = "FullScreenVideoClicked"            //全面屏点击

    //开屏广告点击率
    const val EVENT_SPLASH_AD = "SplashAd"

    //激励视频风格点击率
    const val EVENT_REWARD_AD = "RewardVideoAd"

    //签到相关
    const val EVENT_MORNING_EVENING_PAGE = "MorningEveningPage"
    /**
     * The sign-in group keeps separate morning and evening strings, and each has its own
     * page-viewed value.
     */
    const val EVENT_MORNING_EVENING_BOX = "MorningEveningBox"
    const val EVENT_MORNING_SIGN = "MorningSign"
    const val EVENT_EVENING_SIGN = "EveningSign"
    const val EVENT_MORNING_PAGEVIEWED = "MorningPageViewed"                  //早起签到页打开
    const val EVENT_EVENING_PAGEVIEWED = "EveningPageViewed"                  //晚间打卡页打开
}
