package com.priroto.keepalive.daemon

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.priroto.keepalive.R

/**
 * 守护 service，被销毁时重新启动自身
 */
class DaemonService : Service() {

    companion object {
        private const val TAG = "DaemonService"

        const val NOTICE_ID = 1024
        const val NOTIFICATION_CHANNEL_ID_KEEPALIVE = "NOTIFICATION_CHANNEL_ID_KEEPALIVE_10000"
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "DaemonService---->onCreate被调用，启动前台service")
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_KEEPALIVE)
            if (channel == null) {
                manager.createNotificationChannel(
                    NotificationChannel(
                        NOTIFICATION_CHANNEL_ID_KEEPALIVE,
                        "常驻通知栏",
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        setSound(null, null)
                        enableVibration(false)
                        enableLights(false)
                    }
                )
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //新建一个notification

            // 新建通知栏
            val view = RemoteViews(packageName, R.layout.daemon)
            val builder =
                NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_KEEPALIVE)
            builder.setCustomContentView(view)
                .setOngoing(false)
                .setSmallIcon(R.drawable.daemon)
                .setTicker("")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setVibrate(longArrayOf(0))
                .setSound(null)

            // 先以前台运行，CancelNoticeService 用同一 id 前台后再移除，通知栏不留图标
            startForeground(NOTICE_ID, builder.build())
            startService(Intent(this@DaemonService, CancelNoticeService::class.java))
        } else {
            startForeground(NOTICE_ID, Notification())
        }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // 使用START_STICKY 当 service 启动后 被杀死 有机会被重启
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(NOTICE_ID)
        }
        Log.d(TAG, "DaemonService---->onDestroy，前台service被杀死")
        startService(Intent(applicationContext, DaemonService::class.java))
    }
}
