/*
 * Hands out full-screen video ads, serving a pooled preloaded ad first and otherwise loading
 * through the loader picked by the placement config's platform identity. init must supply the
 * loaders first. A caller waiting on a placement sits in loadingAdListeners under its ad id. A
 * successful load goes to that listener, or into the pool when nobody waits. Failures reach the
 * listener only once no loader reports the placement loading, and each request ends with preloadAd
 * trying to refill the pool.
 */
package com.synolix.walkingmoney.ad.fullscreenvideo

import android.app.Activity

import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.AdPlatformInfo

object WPFullScreenVideoAdManager {
    /**
     * Holds one waiting caller per placement id; a second loadAd for the same id replaces the
     * first listener.
     */
    private val loadingAdListeners = mutableMapOf<String, WPFullScreenVideoAdLoadListener>()
    private val adLoaders = mutableListOf<WPFullScreenVideoAdLoader>()
    private val adPool = WPFullScreenVideoAdPool()

    internal fun init(adLoaders: List<WPFullScreenVideoAdLoader>) {
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    private var adPlatformInfo: AdPlatformInfo? = null

    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isEmpty()) return
        adPlatformInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_FULLSCREEN_VIDEO")
        for (loader in adLoaders) {
            // This is a return, not a continue: if any loader is already fetching this placement,
            // no second request starts.
            if (loader.isLoading(adPlatformInfo!!.adid)) return
        }
        // 这里要根据config表中的platform字段，选择相应的loader
        var loader: WPFullScreenVideoAdLoader = adLoaders[0]
        // Loader order must match init: csj, gdt, hw at indexes 0 to 2; any other value keeps
        // index 0.
        when (adPlatformInfo!!.platformidentity) {
            "csj" -> loader = adLoaders[0]
            "gdt" -> loader = adLoaders[1]
            "hw" -> loader = adLoaders[2]
        }
        loader.loadAd(adPlatformInfo!!.adid, object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                if (loadingAdListeners.containsKey(ad.adid)) {
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    // Nobody is waiting, as for a preload, so the ad is kept for the next loadAd.
                    adPool.addAd(ad)
                }
            }

            override fun onFailed(adPlacement: String, message: String) {
                for (l in adLoaders) {
                    // Another loader still working on this placement may yet succeed, so the
                    // waiting listener is not failed yet.
                    if (l.isLoading(adPlacement)) return
                }
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners[adPlacement]?.onFailed(adPlacement, message)
                    loadingAdListeners.remove(adPlacement)
                }
            }

        }, activity)
    }

    fun loadAd(
        listener: WPFullScreenVideoAdLoadListener,
        activity: Activity? = null
    ) {
        // With ads disabled, the listener gets no callback at all.
        if (!WPAdConfig.isAdEnabled()) return
        if (adLoaders.isEmpty()) {
            listener.onFailed("FullScreen", "adLoaders is empty")
            return
        }
        val ad = adPool.popAd()
        if (ad != null) {
            listener.onSucceed(ad)
            // The pool just gave up an ad, so a replacement is requested.
            preloadAd(activity)
            return
        }
        adPlatformInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_FULLSCREEN_VIDEO")
        var loader: WPFullScreenVideoAdLoader = adLoaders[0]
        when (adPlatformInfo!!.platformidentity) {
            "csj" -> loader = adLoaders[0]
            "gdt" -> loader = adLoaders[1]
            "hw" -> loader = adLoaders[2]
        }
        // The listener is registered before the in-flight check, so an already-running request,
        // such as a preload, delivers its ad to this caller.
        loadingAdListeners[adPlatformInfo!!.adid] = listener
        for (l in adLoaders) {
            if (l.isLoading(adPlatformInfo!!.adid)) return
        }
        loader.loadAd(adPlatformInfo!!.adid, object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                if (loadingAdListeners.containsKey(ad.adid)) {
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    adPool.addAd(ad)
                }
            }

            override fun onFailed(adPlacement: String, message: String) {
                for (l in adLoaders) {
                    if (l.isLoading(adPlacement)) return
                }
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners[adPlacement]?.onFailed(adPlacement, message)
                    loadingAdListeners.remove(adPlacement)
                }
            }
        }, activity)
        // This returns at once if any loader still reports this placement as loading.
        preloadAd(activity)
    }
}
