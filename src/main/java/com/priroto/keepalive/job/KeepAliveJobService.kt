package com.priroto.keepalive.job

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import com.priroto.keepalive.daemon.DaemonService

/**
 * JobSchedulerHelper 的周期任务：每次执行时重新启动 DaemonService
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class KeepAliveJobService : JobService() {

    companion object {
        private const val TAG = "KeepAliveJobService"
    }

    /**
     * Runs on the main thread. Returning false marks the work done, so jobFinished is never
     * needed.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "KeepAliveJobService---->onStartJob，拉起守护service")
        try {
            // A failed start is only logged. The job still returns normally, and the next period
            // tries again.
            startService(Intent(applicationContext, DaemonService::class.java))
        } catch (e: Exception) {
            // 8.0以上后台时不允许启动 service
            e.printStackTrace()
        }
        // 任务已同步完成
        return false
    }

    /**
     * Returning false means a stopped run is not retried early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        // 周期任务会按周期再次执行，无需重排
        return false
    }
}
