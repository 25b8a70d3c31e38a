package com.priroto.keepalive.daemon

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.priroto.keepalive.R

class CancelNoticeService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 新建通知栏
            val view = RemoteViews(packageName, R.layout.daemon)

            val builder = NotificationCompat.Builder(this, DaemonService.NOTIFICATION_CHANNEL_ID_KEEPALIVE)
            builder.setCustomContentView(view)
                .setOngoing(false)
                .setSmallIcon(R.drawable.daemon)
                .setTicker("")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setVibrate(longArrayOf(0))
                .setSound(null)

            startForeground(DaemonService.NOTICE_ID, builder.build())

            Thread(Runnable {
                SystemClock.sleep(1000)
                stopForeground(true)
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(DaemonService.NOTICE_ID)
                stopSelf()
            }).start()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
