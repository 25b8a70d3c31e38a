/*
 * Sets up the app process. attachBaseContext initialises MMKV and stores the static context before
 * onCreate runs. onCreate records the instance, and only in the main process (whose process name
 * equals the package name) it resolves the channel, builds the user agent, starts the analytics,
 * ad, novel and game SDKs, and registers activity lifecycle callbacks. Those callbacks keep a list
 * of live activities and a count of started ones. The count switches WalkManager between
 * foreground and background refresh, and removeAllActivity and getTopActivity read the list.
 */
package com.synolix.walkingmoney

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.PermissionChecker
import androidx.multidex.MultiDexApplication
import com.bumptech.glide.Glide
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.cmcm.cmgame.CmGameSdk
import com.cmcm.cmgame.IImageLoader
import com.cmcm.cmgame.gamedata.CmGameAppInfo
import com.iBookStar.views.YmConfig
import com.lechuan.midunovel.view.FoxSDK
import com.leon.channel.helper.ChannelReaderUtil
import com.liulishuo.filedownloader.FileDownloader
import com.mob.pushsdk.MobPush
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.FileUtils
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.PermissionManager
import com.synolix.walkingmoney.notifcation.WalkerPalNotificationManager
import com.synolix.walkingmoney.walk.WalkManager
import com.priroto.keepalive.KeepAliveManager
import com.tencent.mmkv.MMKV

class WPApplication : MultiDexApplication() {
    companion object {
        /**
         * Assigned in onCreate, so reading it before then throws the lateinit not-initialized
         * error.
         */
        lateinit var instances: WPApplication
        /**
         * Assigned in attachBaseContext, so it is usable earlier than instances. The JvmName
         * renames the generated getter so it does not clash with the explicit getContext() below.
         */
        @get:JvmName("contextValue") lateinit var context: Context
        fun getContext() = context
        /**
         * Stays empty until initMainProcess builds it, and stays empty in any non-main process.
         */
        var user_agent: String = ""
        var channel: String = ""
        const val MMKV_KEY_CHANNEL = "MMKV_KEY_CHANNEL"
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // MMKV must be ready before onCreate, because initMainProcess reads and writes the stored
        // channel through it.
        MMKV.initialize(base)
        context = this
    }

    override fun onCreate() {
        super.onCreate()

        Logger.i("ActivityLog", "WPApplication--->onCreate")
        instances = this;

        // Everything in initMainProcess, including the lifecycle tracking, runs only in the
        // process named after the package.
        if (CommonUtils.getCurrentProcessName(this) == packageName) {
            initMainProcess()
        }

        // These two run in every process, not just the main one.
        WalkerPalNotificationManager.init(this)
        KeepAliveManager.init(this)
    }


    private fun initMainProcess() {
        AdConfigManager.init(this)

        channel = MMKV.defaultMMKV().getString(MMKV_KEY_CHANNEL, "").toString()

        // Resolved once: on first launch it is read from the APK, falling back to "official" when
        // that yields null or blank, and then persisted. Later launches take the stored value.
        if (channel.isBlank()) {
            var channelStr = ChannelReaderUtil.getChannel(instances)
            if (channelStr.isNullOrBlank()) {
                channelStr = "official"
            }
            channel = channelStr
            MMKV.defaultMMKV().putString(MMKV_KEY_CHANNEL, channelStr)
        }
        DebugLog.d("ApplicaLog", "channel:$channel")


        // AppLog receives the channel, so the channel must be resolved before this point.
        var appLogConfig = InitConfig("YOUR_APPLOG_APP_ID", channel)
        appLogConfig.uriConfig = 0 // 使用default上报地址，如果数据存在海外，这里改为1
        AppLog.setEnableLog(false);
        appLogConfig.isEnablePlay = true // 取值为true才会采集Google Play Installreferrer参数
        AppLog.init(this, appLogConfig)

        // Produces a string such as WalkingMoneyAndroid/1.2.0(official;11;MODEL). If the package
        // lookup fails, the version is simply left out: WalkingMoneyAndroid/(official;11;MODEL).
        val sb = StringBuilder()
        sb.append("WalkingMoneyAndroid")
        sb.append("/")
        try {
            sb.append(this.packageManager.getPackageInfo(this.packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append("($channel;").append(Build.VERSION.RELEASE + ";")
            .append(Build.MODEL + ")")
        user_agent = sb.toString()

        // UM setup runs here only when phone-state permission is already granted.
        if (PermissionChecker.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            PermissionManager.initUM()
        }

        WalkManager.init(this)

        FoxSDK.init(this)

        // Passes this application, which satisfies the WPApplication cast inside WPAdConfig.init.
        WPAdConfig.init(this)
        registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Logger.i(
                    "ActivityLog",
                    "WPApplication initMainProcess() onActivityCreated() " + activity
                )

                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.i(
                    "ActivityLog",
                    "WPApplication initMainProcess() onActivityDestroyed() " + activity
                )

                activities.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.i(
                    "ActivityLog",
                    "WPApplication initMainProcess() onActivityPaused() " + activity
                )
            }

            override fun onActivityStarted(activity: Activity) {
                Logger.i(
                    "ActivityLog",
                    "WPApplication initMainProcess() onActivityStarted() " + activity + "  " + startedActivityCount
                )
                // A count of 0 before the increment means no activity was started, so the app is
                // coming to the foreground. When one activity opens another, the new one starts
                // before the old one stops, so the count goes 1→2→1 and this does not re-trigger.
                if (startedActivityCount == 0) {
                    AdConfigManager.checkAdConfigUpdate(this@WPApplication)
                    WalkManager.changeToForegroundRefreshMode()
                }
                startedActivityCount++
            }

            override fun onActivityStopped(activity: Activity) {
                // Decremented before the check, so reaching 0 means the last started activity has
                // just stopped and the app went to the background.
                startedActivityCount--
                Logger.i(
                    "ActivityLog",
                    "WPApplication initMainProcess() onActivityStopped() $startedActivityCount"
                )
                if (startedActivityCount == 0) {
                    WalkManager.changeToBackgroundRefreshMode()
                }
                when (activity) {
                    is MainActivity -> {
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.i(
                    "ActivityLog",
                    "WPApplication initMainProcess() onActivityResumed() " + activity
                )
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        MobPush.addTags(arrayOf("prod"))
        var fileUtils = FileUtils(this)
        fileUtils.makeAppDir()
        FileDownloader.setupOnApplicationOnCreate(this);


        YmConfig.initNovel(this, "YOUR_NOVEL_APP_ID");

        var cmGameAppInfo = CmGameAppInfo();
        cmGameAppInfo.appId = "YOUR_CMGAME_APP_ID"
        //开放接口的 host，必填
        cmGameAppInfo.appHost = "https://cmgame-host.example"
        //穿山甲广告初始化信息
        var cmGameAppTtInfo = CmGameAppInfo.TTInfo();
        //激励视频广告位Id
        cmGameAppTtInfo.rewardVideoId = "YOUR_TT_REWARD_VIDEO_ID"
        //全屏视频广告位id
        cmGameAppTtInfo.fullVideoId = "YOUR_TT_FULL_VIDEO_ID"
        //游戏结束信息流广告位 id
        cmGameAppTtInfo.gameEndExpressFeedAdId = "YOUR_TT_EXPRESS_FEED_ID"
        cmGameAppTtInfo.rewardVideoId = "YOUR_TT_REWARD_VIDEO_ID_2"
        cmGameAppTtInfo.gameListExpressFeedId = "YOUR_TT_EXPRESS_FEED_ID"


        cmGameAppInfo.ttInfo = cmGameAppTtInfo



        CmGameSdk.initCmGameSdk(
            this,
            cmGameAppInfo,
            CmGameImageLoader()
        )

        val gdtAdInfo = CmGameAppInfo.GDTAdInfo();
        gdtAdInfo.appId="YOUR_GDT_APP_ID";
        gdtAdInfo.gameLoadInterId="YOUR_GDT_INTER_ID";
        gdtAdInfo.rewardVideoId = "YOUR_GDT_REWARD_VIDEO_ID";
        gdtAdInfo.bannerId = "YOUR_GDT_BANNER_ID";
        gdtAdInfo.playGameInterId = "YOUR_GDT_INTER_ID";
        cmGameAppInfo.gdtAdInfo = gdtAdInfo
        cmGameAppInfo.rewardAdProbability = 50
        cmGameAppInfo.expressInterAdProbability = 20

    }



    /**
     * Changed only by the lifecycle callbacks, which exist only in the main process.
     */
    var startedActivityCount = 0
        private set
    /**
     * Kept in creation order; entries are removed in onActivityDestroyed.
     */
    private val activities: MutableList<Activity> = mutableListOf()


    /**
     * finish() does not remove entries here; each activity leaves the list later through
     * onActivityDestroyed.
     */
    fun removeAllActivity() {
        for (activity in activities) {
            activity.finish()
        }
    }

    /**
     * Returns the most recently created activity still alive, which is not necessarily the resumed
     * one, or null when the list is empty.
     */
    fun getTopActivity(): Activity? {
        if (activities.size > 0) {
            return activities[activities.size - 1]
        }
        return null;
    }

    /**
     * Loads game images with Glide, showing defRsid both while loading and on failure.
     */
    class CmGameImageLoader : IImageLoader {
        override fun loadImage(
            context: Context,
            imageUrl: String,
            imageView: ImageView,
            @DrawableRes defRsid: Int
        ) {
            Glide.with(context).load(imageUrl)
                .placeholder(defRsid)
                .error(defRsid)
                .into(imageView)
        }
    }
}
