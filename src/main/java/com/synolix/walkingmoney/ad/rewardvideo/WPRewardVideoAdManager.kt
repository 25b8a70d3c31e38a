/*
 * Hands out reward video ads, serving a valid pooled ad when there is one and otherwise loading
 * one through the loader for the configured platform. Both entry points refresh adPlatformInfo
 * before using the loader getter, which depends on it. A caller waiting on an ad id is kept in
 * loadingAdListeners; a loaded ad with no waiting caller goes into the pool.
 */
package com.synolix.walkingmoney.ad.rewardvideo

import android.app.Activity
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.AdPlatformInfo

object WPRewardVideoAdManager {

    private val adPool = WPRewardVideoAdPool()
    private val adLoaders: MutableList<WPRewardVideoAdLoader> = mutableListOf()
    /**
     * Holds at most one waiting listener per ad id, removed once it has received a success or a
     * forwarded failure.
     */
    private val loadingAdListeners: MutableMap<String,WPRewardVideoAdLoadListener> = mutableMapOf()
    private var adPlatformInfo: AdPlatformInfo? = null
    /**
     * Uses a fixed index per platformidentity, so init must get the loaders in the order csj, gdt,
     * hw, bjx; an unknown identity falls back to index 0.
     */
    private val loader
        get() = when (adPlatformInfo!!.platformidentity) {
                "gdt" -> {
                    adLoaders[1]
                }
                "csj" -> {
                    adLoaders[0]
                }
                "hw" -> {
                    adLoaders[2]
                }
                "bjx" -> {
                    adLoaders[3]
                }
                else -> {
                    adLoaders[0]
                }
            }

    /**
     * Replaces the registered loaders; with none, preloadAd does nothing and loadAd fails at once.
     */
    internal fun init(adLoaders: List<WPRewardVideoAdLoader>) {
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isEmpty()) {
            return
        }
        adPlatformInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_REWARD_VIDEO")
        if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
            return
        }

        loader.loadAd(adPlatformInfo!!.adid, object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                if (loadingAdListeners.containsKey(ad.adid) ){
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    adPool.addAd(ad)
                }
            }

            override fun onFailed(adid: String, message: String) {
                // A failure is forwarded only when no loader still reports the id as loading, so
                // the waiting listener stays registered while another load of that id runs.
                if (adLoaders.any { it.isLoading(adid) }) return
                if (loadingAdListeners.containsKey(adid) ){
                    loadingAdListeners[adid]?.onFailed(adid,message)
                    loadingAdListeners.remove(adid)
                }
            }
        },activity)
    }

    fun loadAd(listener: WPRewardVideoAdLoadListener, activity: Activity? = null) {
        // When ads are disabled, the listener receives no callback at all.
        if (!WPAdConfig.isAdEnabled()) return
        if (adLoaders.isEmpty()) {
            listener.onFailed("RewardAd", "adLoaders is empty")
            return
        }

        adPool.popAd()?.let {
            listener.onSucceed(it)
            // The pooled ad was just handed out, so a replacement is fetched in the background.
            preloadAd(activity)
        }?: run {
            adPlatformInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_REWARD_VIDEO")
            // If this id is already loading, that load's ad goes to this listener; a listener
            // already waiting for it keeps its place and this one hears that the id is loading.
            if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
                if (loadingAdListeners.containsKey(adPlatformInfo!!.adid)) listener.onFailed(adPlatformInfo!!.adid, "adLoaders is loading")
                else loadingAdListeners[adPlatformInfo!!.adid] = listener
                return
            }

            // The listener is registered before the load starts, so onSucceed hands the ad to it
            // instead of pooling it.
            loadingAdListeners[adPlatformInfo!!.adid] = listener
            loader.loadAd(adPlatformInfo!!.adid, object : WPRewardVideoAdLoadListener {
                override fun onSucceed(ad: WPRewardVideoAd) {
                    if (loadingAdListeners.containsKey(ad.adid) ){
                        loadingAdListeners[ad.adid]?.onSucceed(ad)
                        loadingAdListeners.remove(ad.adid)
                    } else {
                        adPool.addAd(ad)
                    }
                }

                override fun onFailed(adPlacement: String, message: String) {
                    if (adLoaders.any { it.isLoading(adPlacement) }) return
                    if (loadingAdListeners.containsKey(adPlacement) ){
                        loadingAdListeners[adPlacement]?.onFailed(adPlacement,message)
                        loadingAdListeners.remove(adPlacement)
                    }
                }

            },activity)
            // preloadAd returns early if the loader has already marked this id as loading.
            // Otherwise a second load starts, and its ad reaches this listener or, once the
            // listener has been served, the pool.
            preloadAd(activity)
        }
    }
}
