/*
 * Holds the MMKV file name and the key strings under which the app stores its settings and
 * counters, such as user info, reward video counts and times, first launch data, policy consent,
 * ad records and the support contact. Keeping them in one object means every reader and writer
 * uses the same spelling.
 */
package com.synolix.walkingmoney

object Constants {
     // 进程间交互Kv的mmkv名称
    const val MMKV_FILE_NAME_INTER_PROCESS_KV = "WalkerMoneyInterProcessKV"

    //用户信息的存储节点
    const val MMKV_USER_INFO = "MMKV_USER_INFO"

    // 今日激励视频次数的mmkv key
    const val MMKV_TODAY_REWARDVIDEO_COUNT = "MMKV_TODAY_REWARDVIDEO_COUNT"

    // 上一次激励视频的时间
    const val MMKV_LAST_REWARDVIDEO_TIME = "MMKV_LAST_REWARDVIDEO_TIME"
    //记录用户首次打开app的时间
    const val MMKV_FIRST_LAUNCH_APP_TIME = "MMKV_FIRST_LAUNCH_APP_TIME"
    //记录用户首次打开app所安装的版本
    const val MMKV_FIRST_LAUNCH_APP_VERSION_CODE = "MMKV_FIRST_LAUNCH_APP_VERSION_CODE"
    //记录用户是否同意隐私政策
    const val MMKV_HAS_AGREE_POLICY = "MMKV_HAS_AGREED_POLICY"
    // 广告次数的key前缀
    const val MMKV_ADCODE_COUNTPRE = "MMKV_ADCODE_COUNTPRE"
    // 广告时间的key前缀
    const val MMKV_ADCODE_TIMEPRE = "MMKV_ADCODE_TIMEPRE"

    // 广告记录 (激励视频)
    const val MMKV_CLC_REWARDVIDEO = "MMKV_CLC_REWARDVIDEO"

    // 广告记录 (开屏)
    const val MMKV_CLC_SPLASH = "MMKV_CLC_SPLASH"

    // 广告记录 (全屏)
    const val MMKV_CLC_FULLSCREEN = "MMKV_CLC_FULLSCREEN"

    //联系客服的QQ
    const val MMKV_CONSULT_QQ = "MMKV_CONSULT_QQ"
}
