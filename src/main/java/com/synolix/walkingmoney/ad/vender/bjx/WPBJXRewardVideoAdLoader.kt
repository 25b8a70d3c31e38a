/*
 * Requests one WinLib reward video per adid and, once loaded, wraps the Setting and a weak
 * reference to the loading activity in a WPBJXRewardVideoAd for the load listener. A pending adid
 * sits in the loader's loadingAdId collection to reject duplicates and is removed on load or
 * error. The anonymous IRewardAdListener then maps WinLib playback events onto that ad. On close
 * it updates a daily count and a last-time stamp in the default MMKV store before reporting the
 * reward.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.content.Context
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader
import com.pw.WinLib
import com.pw.us.IRewardAdListener
import com.pw.us.Setting
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

class WPBJXRewardVideoAdLoader(
    val context: Context,
    override val vender: String = WPBJXAdConfig.VENDER
) : WPRewardVideoAdLoader(context, vender) {

    override fun loadAd(
        adid: String,
        listener: WPRewardVideoAdLoadListener,
        activity: Activity?
    ) {
        // Without an activity the call returns, and the listener gets no callback.
        if (activity == null) {
            return
        }

        // A second request for an adid that is still loading fails at once; the first request
        // keeps its entry.
        if (loadingAdId.contains(adid)) {
            listener.onFailed(
                adid,
                "WPBJXRewardVideoAdLoader $adid is loading ad"
            )
            return
        }
        loadingAdId.add(adid)
        WinLib.load(
            activity, Setting(activity, 3, adid, object : IRewardAdListener {
                private var loadedAd: WPBJXRewardVideoAd? = null
                override fun onInstalled(adUid: String, filePath: String) {
                }

                override fun onLoaded(setting: Setting) {
                    loadingAdId.remove(adid)
                    // The WeakReference keeps the ad from holding the activity alive;
                    // WPBJXRewardVideoAd.show compares its caller against it.
                    loadedAd = WPBJXRewardVideoAd(
                        adid,
                        vender,
                        System.currentTimeMillis(),
                        setting,
                        WeakReference(activity)
                    )
                    listener.onSucceed(loadedAd!!)
                }

                // Before onLoaded the error is the load's and goes to the load listener; after it, to
                // the loaded ad.
                override fun onError(msg: String) {
                    loadingAdId.remove(adid)
                    if (loadedAd == null) listener.onFailed(adid, msg) else loadedAd?.onAdFailed(msg)
                }

                override fun onDownloadFinished(adUid: String, filePath: String) {
                }

                override fun onShowed() {
                    loadedAd?.onAdViewed()
                }

                // A download start is reported to the ad as a click; no other callback here maps
                // to onAdClicked.
                override fun onDownloadStarted(adUid: String) {
                    loadedAd?.onAdClicked()
                }

                override fun onVideoComplete() {
                    loadedAd?.onVideoComplete()
                }

                override fun onClosed() {
                    loadedAd?.onAdClose()
                    //记录领取时间和次数
                    var count = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
                    // The count stops at 10. With 9 stored, 10 and the current time are written;
                    // with 10 stored, neither key changes, yet onRewardVerify below still fires.
                    if (count < 10) {
                        MMKV.defaultMMKV().putLong(
                            "MMKV_LAST_REWARDVIDEO_TIME",
                            System.currentTimeMillis()
                        )
                        MMKV.defaultMMKV().putInt(
                            "MMKV_TODAY_REWARDVIDEO_COUNT",
                            ++count
                        )
                    }
                    loadedAd?.onRewardVerify()
                }
            })
        )

    }

}
