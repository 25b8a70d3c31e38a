/*
 * Serves splash ads from a pool of loaded ads, or, when the pool is empty, starts a load on the
 * loader chosen by the placement config. Only one waiting caller per placement id is kept in
 * loadingAdListeners. A finished load hands its ad to that caller and removes it, or puts the ad
 * into adPool when no caller waits. isLoading on the loaders stops a second load for the same id.
 * init must fill adLoaders first.
 */
package com.synolix.walkingmoney.ad.splash

import android.app.Activity
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager

/**
 * 开屏广告加载器
 *
 * 加载时根据配置文件装饰loader
 *
 * 加载时，先检查adPool中有没有可用的广告，否则就去加载
 *
 * 加载时，如果loadingAdPlacement已经包含adplacement，
 * 则检查listeners中是否有这个adplacement，如果没有，
 * 则将listener放进listeners中，有则替换，loader的onFailed和onSucceed回调将从listeners中取出后删除。
 */

object WPSplashAdManager {

    /**
     * Keyed by placement id; storing a newer caller for the same id replaces the older one, which
     * then gets no callback at all.
     */
    private val loadingAdListeners = mutableMapOf<String, WPSplashAdLoadListener>()

    /**
     * Order matters: the first loader serves the "csj" platform identity, and the second serves
     * every other value.
     */
    private val adLoaders = mutableListOf<WPSplashAdLoader>()

    private val adPool = WPSplashAdPool()

    /**
     * 供内部sdk使用
     */
    internal fun init(adLoaders: List<WPSplashAdLoader>) {
        // Clearing first makes a repeated init replace the loaders rather than append to them.
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    /**
     * 提前预加载广告, 加载成功后放入广告池中
     *
     */
    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isNullOrEmpty()) return
        val adplacementInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_SPLASH")
        // When a load for this placement is already running, no second one is started.
        if (adLoaders.any{ it.isLoading(adplacementInfo.adid)}){
            return
        }
        val adLoader =  when(adplacementInfo.platformidentity){
            "csj"-> adLoaders[0]
            else -> adLoaders[1]
        }

        adLoader.loadAd(adplacementInfo.adid, object : WPSplashAdLoadListener{
            override fun onFailed(adPlacement: String, message: String) {
                // While some loader still reports this placement as loading, the failure is
                // swallowed and any waiting caller keeps waiting.
                if (adLoaders.any{it.isLoading(adPlacement)}) {
                    return
                }
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners[adPlacement]?.onFailed(
                        adPlacement,
                        message
                    )
                    loadingAdListeners.remove(adPlacement)
                }
            }

            override fun onSucceed(ad: WPSplashAd) {
                // A caller that arrived through loadAd during this preload gets the ad directly;
                // otherwise the ad is pooled for a later loadAd.
                if (loadingAdListeners.containsKey(ad.adid)) {
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    adPool.addAd(ad)
                }
            }

        }, activity)

    }

    /**
     * 加载广告，先从缓存中获取广告，如获取不到广告则调用加载器加载
     *
     * 有可能次函数被反复调用，因此需考虑在loadingArray中判断广告是否正在加载
     */

    fun loadAd(listener: WPSplashAdLoadListener, activity: Activity? = null) {
        // With ads disabled, the call returns without invoking the listener.
        if (!WPAdConfig.isAdEnabled()) return
        if (adLoaders.isNullOrEmpty()){
            listener.onFailed("Splash", "adLoaders is empty")
            return
        }
        // Pooled ads come first, and serving one calls preloadAd so that the pool is refilled for
        // the next request.
        val ad = adPool.popAd()
        if (null != ad) {
            listener.onSucceed(ad)
            preloadAd(activity)
            return
        }
        val adplacementInfo = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_SPLASH")
        // When a preload or an earlier loadAd is running for this id, no new load starts, and any
        // caller already waiting on it is replaced by this listener.
        if (adLoaders.any{ it.isLoading(adplacementInfo.adid)}){
            // the running load delivers its result to this listener
            loadingAdListeners[adplacementInfo.adid] = listener
            return
        }
        val adLoader =  when(adplacementInfo.platformidentity){
            "csj"-> adLoaders[0]
            else -> adLoaders[1]
        }
        // Registered before the load starts, so a loader that calls back synchronously still finds
        // this listener instead of pooling the ad.
        loadingAdListeners[adplacementInfo.adid] = listener
        val adListener = object : WPSplashAdLoadListener {
            override fun onSucceed(ad: WPSplashAd) {
                if (loadingAdListeners.containsKey(ad.adid)) {
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    adPool.addAd(ad)
                }
            }

            // Unlike the preload callback, this forwards a failure at once and wraps the placement
            // and the loader's message into one text.
            override fun onFailed(adPlacement: String, message: String) {
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners[adPlacement]?.onFailed(
                        adPlacement,
                        "load ad failed, callback listener, placement:$adPlacement, message:$message"
                    )
                    loadingAdListeners.remove(adPlacement)
                }

            }
        }
        adLoader.loadAd(
            adplacementInfo.adid,
            adListener,
            activity
        )
    }

}
