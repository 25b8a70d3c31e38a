/*
 * Picks one of four loaders by the configured platform, requests an express ad, and routes each
 * loaded ad either to a caller's listener waiting on that adid or into a pool for later use.
 * preloadAd reads the placement info into adPlatformInfo, which loadAd then uses with !!, so
 * preloadAd must run before loadAd finds the pool empty. Waiting listeners are keyed by adid, so
 * at most one caller per adid is called back when a running load ends. loadAd serves pooled ads
 * first and then refills the pool through preloadAd.
 */
package com.synolix.walkingmoney.ad.express

import android.app.Activity
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.AdPlatformInfo
import com.synolix.walkingmoney.common.DebugLog

/**
 * 广告加载管理器
 */
object WPExpressAdManager {
    /**
     * One entry per adid; a later put for the same adid replaces the earlier listener.
     */
    private val loadingAdListeners: MutableMap<String, WPExpressAdLoadListener> = mutableMapOf()

    /**
     * Indexed by position: csj is 0, bjx 1, gdt 2 and any other platform 3, so init must pass at
     * least four loaders in that order.
     */
    private val adLoaders: MutableList<WPExpressAdLoader> = mutableListOf()
    private val adPool = WPExpressAdPool()
    private val failedLoaderCounts: MutableMap<String, Int> = mutableMapOf()
    /**
     * Set only in preloadAd; it stays null until preloadAd runs with a non-empty loader list.
     */
    private var adPlatformInfo: AdPlatformInfo? = null

    /**
     * 存储所有ad的loader
     * @param adLoaders List<WPExpressAdLoader>
     */
    internal fun init(adLoaders: List<WPExpressAdLoader>) {
        // Clearing first makes a repeated init replace the loaders rather than append to them,
        // which would shift the platform indexes.
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    /**
     * 预加载广告
     * @param activity Activity
     */
    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isNotEmpty()) {
            // Re-read on every preload call rather than cached once.
            adPlatformInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_EXPRESS")
            // 判断任意一个是否正在请求且这一次请求是一样的广告
            if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
                // Skips a second request for an adid that some loader is already fetching.
                return
            }

            // 根据当前配置的平台来选择loader
            when (adPlatformInfo?.platformidentity) {
                "bjx" -> adLoaders[1]
                "csj" -> adLoaders[0]
                "gdt" -> adLoaders[2]
                else -> adLoaders[3]
            }.loadAd(
                adPlatformInfo!!.adid,
                object : WPExpressAdLoadListener {
                    // Hands the ad to a caller waiting on its adid, otherwise keeps it in the
                    // pool.
                    override fun onSucceed(ad: WPExpressAd) {
                        if (loadingAdListeners.containsKey(ad.adid)) {
                            val loadListener = loadingAdListeners[ad.adid]
                            loadListener?.onSucceed(ad)
                            loadingAdListeners.remove(ad.adid)
                        } else {
                            adPool.addAd(ad)
                        }
                    }

                    override fun onFailed(adPlacement: String, message: String) {
                        // Another loader still busy with this adid may yet succeed, so the waiting
                        // listener is kept for that outcome.
                        if (adLoaders.any { it.isLoading(adPlacement) }) {
                            return
                        }
                        if (loadingAdListeners.containsKey(adPlacement)) {
                            val loadListener = loadingAdListeners[adPlacement]
                            loadListener?.onFailed(adPlacement, message)
                            loadingAdListeners.remove(adPlacement)
                        }
                    }
                }, activity
            )
        }
    }

    /**
     * 加载广告
     * @param listener WPExpressAdLoadListener
     * @param activity Activity?
     */
    fun loadAd(listener: WPExpressAdLoadListener, activity: Activity? = null) {
        // When ads are disabled, the listener is never called back.
        if (!WPAdConfig.isAdEnabled()) {
            return
        }
        if (adLoaders.isEmpty()) {
            listener.onFailed("WPExpressAdManager", "adLoaders is empty")
            return
        }
        // 有池中那么直接从池中取结果
        val ad = adPool.popAd()
        // The pool drops ads older than 1800000 ms before popping the oldest one, so a hit here
        // makes no request and only triggers a refill.
        if (ad != null) {
            listener.onSucceed(ad)
            preloadAd(activity)
            return
        }

        // The listener is stored before the loading check, so a request that fails with "adLoaders
        // is loading" can still be called back when the running load finishes; a listener already
        // waiting for a running load keeps its place.
        val loading = adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }
        // Example: a first call with nothing loading stores listener A. A second call made while
        // that load runs finds A stored and leaves it in place, so only A gets the eventual result
        // and the second caller gets the failure below.
        if (!loading || !loadingAdListeners.containsKey(adPlatformInfo!!.adid)) {
            loadingAdListeners[adPlatformInfo!!.adid] = listener
        }

        // 判断任意一个是否正在请求且这一次请求是一样的广告
        if (loading) {
            DebugLog.d("WPExpressAdManager", "isLoading" + adPlatformInfo!!.adid)
            // The caller is told no ad is ready now, even though its listener may have been stored
            // above.
            listener.onFailed(adPlatformInfo!!.adid, "adLoaders is loading")
            return
        }

        // 池中没有则根据平台选择loader去请求
        failedLoaderCounts[adPlatformInfo!!.adid] = 0
        // Uses the same platform-to-index mapping as preloadAd. The count reset just above marks
        // this adid as having a direct request in flight.
        adLoaders[when (adPlatformInfo!!.platformidentity) {
            "bjx" -> 1
            "csj" -> 0
            "gdt" -> 2
            else -> 3
        }].loadAd(
            adPlatformInfo!!.adid,
            object : WPExpressAdLoadListener {
                override fun onSucceed(ad: WPExpressAd) {
                    // Removing the count on success means a later failure callback for this adid
                    // skips the threshold check.
                    if (failedLoaderCounts.containsKey(adPlatformInfo!!.adid)) {
                        failedLoaderCounts.remove(adPlatformInfo!!.adid)
                    }
                    if (loadingAdListeners.containsKey(ad.adid)) {
                        val loadListener = loadingAdListeners[ad.adid]
                        loadListener?.onSucceed(ad)
                        loadingAdListeners.remove(ad.adid)
                    } else {
                        // With no listener stored for this adid, for example one already served,
                        // the ad is pooled instead.
                        adPool.addAd(ad)
                    }
                }

                // While some loader still reports this adid as loading, failure is passed on only
                // once failedLoaderCounts reaches the loader count; nothing here increments it, so it
                // stays at 0 unless code elsewhere does.
                override fun onFailed(adPlacement: String, message: String) {
                    if (adLoaders.any { it.isLoading(adPlacement) }) {
                        if (failedLoaderCounts.containsKey(adPlacement)) {
                            failedLoaderCounts[adPlacement]?.let {
                                if (it >= adLoaders.size) {
                                    listener.onFailed(adPlacement, "adLoaders is loading")
                                    failedLoaderCounts.remove(adPlacement)
                                }
                            }
                        }
                        return
                    }
                    // With no loader busy, the stored listener receives the real error message,
                    // and it may differ from the listener passed to this call.
                    if (loadingAdListeners.containsKey(adPlacement)) {
                        val loadListener = loadingAdListeners[adPlacement]
                        loadListener?.onFailed(adPlacement, message)
                        loadingAdListeners.remove(adPlacement)
                    }
                }
            }, activity
        )

        // 之后预加载广告
        preloadAd()
    }

}
