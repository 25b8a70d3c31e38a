/*
 * Chooses which ad platform entry to serve for each ad placement, rotating entries by their last
 * load time, interval and daily count. Config JSON comes from a previously downloaded file under
 * the app files dir, otherwise from the bundled asset, and a network fetch can replace it later.
 * initDataWithJson rebuilds the four lists and restores each entry's last load time and daily
 * count from default MMKV by adid. Each pick goes through refreshAdData, which stamps the time and
 * bumps the count in memory and in MMKV. init must fill a list before its getter runs, because
 * each getter reads element 0 and throws on an empty list.
 */
package com.synolix.walkingmoney.common

import android.content.Context
import com.synolix.walkingmoney.modules.login.NextAdEvent
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

object AdConfigManager {

    /**
     * Built from NetworkManager.retrofit when the object is first accessed, so the network layer
     * must be ready by then.
     */
    private val request: UserRequest = NetworkManager.retrofit.create(UserRequest::class.java)

    const val AD_QQ = "gdt"
    const val AD_TT = "csj"
    const val AD_BJX = "bjx"
    const val AD_HW = "hw"
    const val EVENT_ID = "AdManager"
    private const val CONFIG_NAME = "config.json"
    /**
     * Appended directly to filesDir.path, so the leading slash is the path separator.
     */
    private const val CONFIG_DOWNLOAD_DIRECTORY = "/walkingmoney"
    /**
     * Key in the multi-process MMKV store that holds the versionid of the config last written to
     * disk.
     */
    private val MMKV_INTER_PROCESS_CONFIG_VERSION = "MMKV_INTER_PROCESS_CONFIG_VERSION"


    /**
     * initDataWithJson clears and refills these lists in place, so anyone holding a list reference
     * sees the new entries.
     */
    public var rewardAdConfigList = mutableListOf<AdPlatformInfo>()
    public var splashAdConfigList = mutableListOf<AdPlatformInfo>()
    public var expressAdConfigList = mutableListOf<AdPlatformInfo>()
    public var fullscreenAdConfigList = mutableListOf<AdPlatformInfo>()

    /**
     * Written from each group's "addition" value in initDataWithJson; the get*Clc methods read
     * MMKV keys instead of these fields.
     */
    private var rewardClc = 16
    private var fullscreenClc = 16
    private var splashClc = 16

    /**
     * The downloaded file wins; the asset is read only when that file is missing or reading or
     * parsing it throws. Asset read errors are not caught here.
     */
    fun init(context: Context) {

        if (loadDownloadedAdConfig(context)) {
            return
        }

        loadAssetAdConfig(context)


    }

    /**
     * Reward and fullscreen picks also post a NextAdEvent with type 1 or 0 and the chosen adid.
     * Any unmatched placement string falls through to the express list.
     */
    fun getAdplacementInfo(adplacement: String): AdPlatformInfo {

        DebugLog.d(EVENT_ID, adplacement)

        when (adplacement) {

            "AD_PLACEMENT_SPLASH" -> {
                return getSplashAdInfo()
            }

            "AD_PLACEMENT_REWARD_VIDEO" -> {
                val rewardAdInfo = getRewardAdInfo()
                EventBus.getDefault().post(NextAdEvent(1, rewardAdInfo.adid))
                return rewardAdInfo
            }

            "AD_PLACEMENT_FULLSCREEN_VIDEO" -> {
                val fullScreenAdInfo = getFullScreenAdInfo()
                EventBus.getDefault().post(NextAdEvent(0, fullScreenAdInfo.adid))
                return fullScreenAdInfo
            }

            //除开屏激励视频全屏外其他都是信息流
            else -> return getExpressAdInfo()
        }
    }

    /**
     * Scans in list order. The first entry never loaded wins. Otherwise the first whose interval
     * has passed and whose daily count is under maxtimes wins. Otherwise the least recently loaded
     * entry wins, even if capped. Example: A has a 30 s interval and loaded 10 s ago; B loaded 100
     * s ago with 5 of maxtimes 5 used; C loaded 20 s ago with a 60 s interval. No entry qualifies,
     * so B, the oldest, is returned.
     */
    fun getSplashAdInfo(): AdPlatformInfo {
        var adPlatformInfo = splashAdConfigList[0]
        var lastLoadTime = 0L
        for (i in 0 until splashAdConfigList.size) {
            val platfoemInfo = splashAdConfigList[i]
            if (platfoemInfo.lastLoadTime <= 0) {
                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "Splash_" + platfoemInfo.adid)
                return platfoemInfo
            }

            // intervaltime is in seconds and lastLoadTime in milliseconds, hence the factor 1000.
            // An entry with maxtimes 0 never passes this test and is served only when unloaded or
            // oldest.
            if (System.currentTimeMillis() - platfoemInfo.lastLoadTime > platfoemInfo.intervaltime * 1000
                && platfoemInfo.todayUsedCount < platfoemInfo.maxtimes
            ) {
                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "Splash_" + platfoemInfo.adid)
                return platfoemInfo

            }

            // Strict greater-than, so on equal elapsed times the earlier entry is kept.
            if ((System.currentTimeMillis() - platfoemInfo.lastLoadTime) > lastLoadTime) {
                lastLoadTime = (System.currentTimeMillis() - platfoemInfo.lastLoadTime)
                adPlatformInfo = platfoemInfo
            }
        }
        // The fallback entry is still stamped and counted, so its count can exceed maxtimes.
        refreshAdData(adPlatformInfo)
        DebugLog.d(EVENT_ID, "Splash_" + adPlatformInfo.adid)
        return adPlatformInfo
    }


    /**
     * Same selection rules as getSplashAdInfo, applied to the fullscreen list.
     */
    fun getFullScreenAdInfo(): AdPlatformInfo {
        var adPlatformInfo = fullscreenAdConfigList[0]
        var lastLoadTime = 0L
        for (i in 0 until fullscreenAdConfigList.size) {
            val platfoemInfo = fullscreenAdConfigList[i]
            if (platfoemInfo.lastLoadTime <= 0) {
                adPlatformInfo = platfoemInfo
                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "FullScreen_" + adPlatformInfo.adid)
                return adPlatformInfo
            }
            if (System.currentTimeMillis() - platfoemInfo.lastLoadTime > platfoemInfo.intervaltime * 1000
                && platfoemInfo.todayUsedCount < platfoemInfo.maxtimes
            ) {
                adPlatformInfo = platfoemInfo
                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "FullScreen_" + adPlatformInfo.adid)
                return adPlatformInfo

            }

            if ((System.currentTimeMillis() - platfoemInfo.lastLoadTime) > lastLoadTime) {
                lastLoadTime = (System.currentTimeMillis() - platfoemInfo.lastLoadTime)
                adPlatformInfo = platfoemInfo
            }
        }
        refreshAdData(adPlatformInfo)
        DebugLog.d(EVENT_ID, "FullScreen_" + adPlatformInfo.adid)
        return adPlatformInfo
    }


    /**
     * Same selection rules as getSplashAdInfo, applied to the express list, which serves every
     * placement not matched in getAdplacementInfo.
     */
    fun getExpressAdInfo(): AdPlatformInfo {
        DebugLog.d(EVENT_ID, "Express_getExpressAdInfo")
        var adPlatformInfo = expressAdConfigList[0]
        var lastLoadTime = 0L

        for (i in 0 until expressAdConfigList.size) {
            val platfoemInfo = expressAdConfigList[i]

            if (platfoemInfo.lastLoadTime <= 0) {
                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "Express_tag2" + platfoemInfo.adid + " " + platfoemInfo.lastLoadTime + " " + platfoemInfo.todayUsedCount)
                return platfoemInfo
            }
            if (System.currentTimeMillis() - platfoemInfo.lastLoadTime > platfoemInfo.intervaltime * 1000
                && platfoemInfo.todayUsedCount < platfoemInfo.maxtimes
            ) {

                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "Express_tag1" + platfoemInfo.adid + " " + platfoemInfo.lastLoadTime + " " + platfoemInfo.todayUsedCount)
                return platfoemInfo
            }

            if (System.currentTimeMillis() - platfoemInfo.lastLoadTime > lastLoadTime) {
                lastLoadTime = (System.currentTimeMillis() - platfoemInfo.lastLoadTime)
                adPlatformInfo = platfoemInfo
            }
        }
        refreshAdData(adPlatformInfo)
        DebugLog.d(EVENT_ID, "Express_tag3" + adPlatformInfo.adid + " " + adPlatformInfo.lastLoadTime + " " + adPlatformInfo.todayUsedCount)
        return adPlatformInfo
    }

    fun getRewardClc(): Int {
        // Returns 16 when the key is absent.
        return MMKV.defaultMMKV().getInt("MMKV_CLC_REWARDVIDEO", 16)
    }

    fun getSplashClc(): Int {
        return MMKV.defaultMMKV().getInt("MMKV_CLC_SPLASH", 16)
    }

    fun getFullScreenClc(): Int {
        return MMKV.defaultMMKV().getInt("MMKV_CLC_FULLSCREEN", 16)
    }

    /**
     * Same selection rules as getSplashAdInfo, applied to the reward list.
     */
    fun getRewardAdInfo(): AdPlatformInfo {
        var adPlatformInfo = rewardAdConfigList[0]
        var lastLoadTime = 0L
        for (i in 0 until rewardAdConfigList.size) {

            val platfoemInfo = rewardAdConfigList[i]

            if (platfoemInfo.lastLoadTime <= 0) {

                refreshAdData(platfoemInfo)
                DebugLog.d(
                    EVENT_ID, "Reward_" + platfoemInfo.adid + " " + platfoemInfo.lastLoadTime + " " + platfoemInfo.todayUsedCount,
                )
                return platfoemInfo
            }

            if (System.currentTimeMillis() - platfoemInfo.lastLoadTime > platfoemInfo.intervaltime * 1000
                && platfoemInfo.todayUsedCount < platfoemInfo.maxtimes
            ) {

                refreshAdData(platfoemInfo)
                DebugLog.d(EVENT_ID, "Reward_" + platfoemInfo.adid + " " + platfoemInfo.lastLoadTime + " " + platfoemInfo.todayUsedCount)
                return platfoemInfo
            }
            if ((System.currentTimeMillis() - platfoemInfo.lastLoadTime) > lastLoadTime) {
                lastLoadTime = (System.currentTimeMillis() - platfoemInfo.lastLoadTime)
                adPlatformInfo = platfoemInfo
            }
        }
        refreshAdData(adPlatformInfo)
        DebugLog.d(EVENT_ID, "Reward_" + adPlatformInfo.adid + " " + adPlatformInfo.lastLoadTime + " " + adPlatformInfo.todayUsedCount)
        return adPlatformInfo
    }

    // 更新点击时间和个数
    fun refreshAdData(adPlatformInfo: AdPlatformInfo) {
        // The MMKV keys match those initDataWithJson reads, so the time and count survive
        // restarts. Entries sharing an adid across lists share persisted state but not in-memory
        // state.
        adPlatformInfo.lastLoadTime = System.currentTimeMillis()
        MMKV.defaultMMKV().putLong("MMKV_ADCODE_TIMEPRE_" + adPlatformInfo.adid, System.currentTimeMillis())
        val count = adPlatformInfo.todayUsedCount + 1
        MMKV.defaultMMKV().putInt("MMKV_ADCODE_COUNTPRE_" + adPlatformInfo.adid, count)
        adPlatformInfo.todayUsedCount = count
    }

    /**
     * Asynchronous: the lists change only when the request later succeeds.
     */
    fun checkAdConfigUpdate(context: Context) {
        downloadAdConfig(context)

    }


    private fun downloadAdConfig(context: Context) {
        request.getAdConfig().enqueue(object : CustomCallback("getAdConfig") {
            override fun onResponseSucceed(data: Any) {
                // Any other response type is ignored and the current config stays in place.
                if (data is JSONObject) {
                    initDataWithJson(data, context)
                }
            }
        })
    }

    /**
     * Returns true only after initDataWithJson finishes. Any exception, including JSON errors or
     * missing keys, returns false so init falls back to the asset.
     */
    private fun loadDownloadedAdConfig(context: Context): Boolean {
        val path = context.filesDir.path
        val configPath = "$path$CONFIG_DOWNLOAD_DIRECTORY/$CONFIG_NAME"
        val file = File(configPath)
        if (!file.exists()) {
            return false
        }

        try {
            val fis = InputStreamReader(FileInputStream(file))
            val sb = StringBuilder()
            var len = -1
            val buffer = CharArray(1024)

            // Reads up to 1024 chars per pass; len holds the count read, and -1 ends the loop.
            while (fis.read(buffer).also {
                    len = it
                } != -1) {
                // The reader decodes the bytes, so a character split across chunks stays whole.
                val str = String(buffer, 0, len)
                sb.append(str)
            }
            fis.close()
            Logger.i("AdConfigLog", "load downloaded config:$sb")
            initDataWithJson(JSONObject(sb.toString()), context)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * readLine drops line breaks, so lines are joined with no separator; this only matters if a
     * JSON string value spans lines.
     */
    private fun loadAssetAdConfig(context: Context) {
        val inputStream = context.resources.assets.open(CONFIG_NAME)
        val reader = BufferedReader(InputStreamReader(inputStream))

        val sb = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: break
            sb.append(line)
        }
        reader.close()
        Logger.i("AdConfigLog", "load assets config:$sb")
        initDataWithJson(JSONObject(sb.toString()), context)
    }


    private fun initDataWithJson(jsonObject: JSONObject, context: Context) {

        // Defaults to "1.0.0" when no version has been stored yet, so a config carrying that
        // versionid is never written to disk on first run.
        val version = MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
            .getString(MMKV_INTER_PROCESS_CONFIG_VERSION, "1.0.0")

        // getString throws when versionid is absent, which aborts the whole parse before any list
        // changes.
        val versionid = jsonObject.getString("versionid")
        // The file is rewritten only on a version change. Reloading the downloaded file, whose
        // version matches, leaves it untouched.
        if (versionid != version) {

            MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                .putString(MMKV_INTER_PROCESS_CONFIG_VERSION, versionid)

            val path = context.filesDir.path + CONFIG_DOWNLOAD_DIRECTORY

            val configPath = "$path/$CONFIG_NAME"
            val configFile = File(configPath)
            if (configFile.exists()) {
                configFile.delete()
            }
            val dir = File(path)
            // mkdir creates a single level, which is enough because filesDir already exists.
            if (!dir.exists()) dir.mkdir()

            configFile.createNewFile()
            // Written in the default charset, the same charset the InputStreamReader in
            // loadDownloadedAdConfig uses when reading it back.
            configFile.writeBytes(jsonObject.toString().toByteArray(Charset.defaultCharset()))
        }

        // getJSONArray throws JSONException when the key is missing.
        val platformadidlist = jsonObject.getJSONArray("platformadidlist")

        if (platformadidlist != null) {
            for (i in 0 until platformadidlist.length()) {
                var list: MutableList<AdPlatformInfo>? = null
                // typeidentity codes map as follows: jlsp to reward, kp to splash, qpsp to
                // fullscreen, xxl to express. Any other code leaves list null, and its entries are
                // parsed but dropped. optInt gives 0 for a missing addition.
                val triggerType = platformadidlist.getJSONObject(i).optString("typeidentity")
                val addition = platformadidlist.getJSONObject(i).optInt("addition")
                if (triggerType != null && triggerType.isNotBlank()) {
                    val adidlist = platformadidlist.getJSONObject(i).optJSONArray("adidlist")

                    if (triggerType == "jlsp") {
                        rewardClc = addition
                        list = rewardAdConfigList
                    } else if (triggerType == "kp") {
                        splashClc = addition
                        list = splashAdConfigList
                    } else if (triggerType == "qpsp") {
                        fullscreenClc = addition
                        list = fullscreenAdConfigList
                    } else if (triggerType == "xxl") {
                        list = expressAdConfigList
                    }
                    // Each group clears its list first, so if a type appears twice, only the last
                    // group's entries remain.
                    list?.clear()
                    for (i in 0 until adidlist.length()) {
                        val name = adidlist.getJSONObject(i).optString("platformidentity")
                        val maxtimes = adidlist.getJSONObject(i).optInt("maxtimes")
                        val intervaltime = adidlist.getJSONObject(i).optInt("intervaltime")
                        val adid = adidlist.getJSONObject(i).optString("adid")

                        // Restores persisted state by adid. A never-loaded adid gets 0, which
                        // makes it the first pick in the getters.
                        var lastLoadTime = MMKV.defaultMMKV().getLong("MMKV_ADCODE_TIMEPRE_" + adid, 0L)
                        var todayUsedCount = MMKV.defaultMMKV().getInt("MMKV_ADCODE_COUNTPRE_" + adid, 0)

                        // 跨天后清零当日使用次数
                        if (!CommonUtils.isSameDay(lastLoadTime, System.currentTimeMillis())) {
                            // The stored count is reset as well, so the next refreshAdData writes
                            // 1. lastLoadTime is kept, so the interval still applies across
                            // midnight.
                            todayUsedCount = 0
                            MMKV.defaultMMKV().putInt("MMKV_ADCODE_COUNTPRE_" + adid, 0)
                        }

                        if (list != null) {
                            // Constructor order: platform name, maxtimes, intervaltime (seconds),
                            // adid, lastLoadTime (ms), todayUsedCount.
                            val adInfo = AdPlatformInfo(name, maxtimes, intervaltime, adid, lastLoadTime, todayUsedCount)
                            list.add(adInfo)
                        }

                    }
                }

            }
        }

    }

}
