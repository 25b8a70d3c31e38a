package com.priroto.keepalive

import android.content.Context
import android.content.Intent
import android.os.Build

import com.priroto.keepalive.daemon.DaemonService
import com.priroto.keepalive.job.JobSchedulerHelper
import com.priroto.keepalive.onepixel.OnePixelActivity
import com.priroto.keepalive.onepixel.ScreenReceiverHelper

object KeepAliveManager {

    private lateinit var jobSchedulerHelper: JobSchedulerHelper
    fun init(context: Context) {

        try {
            ScreenReceiverHelper(context).setScreenReceiverListener(object : ScreenReceiverHelper.ScreenStateListener {
                override fun onScreenOff() {
                    // 当锁屏的时候开启 一像素
                    OnePixelActivity.startSelf(context)
                }

                override fun onScreenOn() {
                    OnePixelActivity.stopSelf()
                }

                override fun onUserPresent() {
                }
            })

            // 启动一个 前台 service kill的 时候重启
            val daemonIntent = Intent(context, DaemonService::class.java)
            try {
                context.startService(daemonIntent)
            } catch (e: Exception) {
                // 后台时新系统不许启动 service，jobScheduler 仍照常启动
                e.printStackTrace()
            }

            // 5.0以上使用 jobScheduler 来做
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                jobSchedulerHelper = JobSchedulerHelper(context)
                jobSchedulerHelper.startJobScheduler()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
