package com.priroto.keepalive.job

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi

/**
 * 用 JobScheduler 周期性拉起守护 service（5.0以上）
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class JobSchedulerHelper(private val context: Context) {

    companion object {
        /**
         * Scheduling again with the same id replaces the earlier job, so repeated calls leave a
         * single periodic job.
         */
        const val JOB_ID = 10000
        // 系统允许的最小周期为 15 分钟
        private const val JOB_PERIOD = 15 * 60 * 1000L
    }

    fun startJobScheduler() {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobInfo = JobInfo.Builder(JOB_ID, ComponentName(context, KeepAliveJobService::class.java))
            .setPeriodic(JOB_PERIOD)
            .build()
        jobScheduler.schedule(jobInfo)
    }
}
