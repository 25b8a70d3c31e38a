/*
 * Keeps a persistent step-count notification in the status bar and schedules a daily alarm
 * broadcast. init must run first: it stores the system NotificationManager, creates two channels
 * on Android 8+, shows or cancels the ongoing notification by a flag kept in multi-process MMKV,
 * arms the alarm and registers with EventBus. Afterwards each StepsRefreshedEvent redraws the
 * notification, while enable and disable rewrite the flag and then show or cancel the notification
 * at once.
 */
package com.synolix.walkingmoney.notifcation

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.SplashActivity
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.walk.StepsRefreshedEvent
import com.synolix.walkingmoney.walk.WalkManager
import com.tencent.mmkv.MMKV

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object WalkerPalNotificationManager {
	private const val NOTIFICATION_CHANNEL_ID_ONGOING = "NOTIFICATION_CHANNEL_ID_ONGOING_1000"
	private const val REQUEST_CODE_ONGOING_NOTIFICATION = 1000
	private const val NOTIFICATION_ID_ONGOING = 1000
	private const val NOTIFICATION_CHANNEL_ID_NORMAL = "NOTIFICATION_CHANNEL_ID_NORMAL_1000"
	private const val REQUEST_CODE_NORMAL_NOTIFICATION = 1001
	private const val NOTIFICATION_ID_NORMAL = 1001
	private const val REQUEST_CODE_ALARM = 1002
	
	private const val MMKV_INTER_PROCESS_LAST_SEND_NORMAL_NOTIFICATION_TIME =
		"MMKV_INTER_PROCESS_LAST_SEND_NORMAL_NOTIFICATION_TIME"
	private const val MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION =
		"MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION"
	
	/**
	 * Set only by init, so posting or cancelling before init throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var notificationManager: NotificationManager
	
	fun init(context: Context) {
		notificationManager =
			context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		
		// Channels are created only when missing, and below API 26 this whole block is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_ONGOING) == null) {
				val notificationChannel = NotificationChannel(
					NOTIFICATION_CHANNEL_ID_ONGOING,
					"常驻通知栏",
					NotificationManager.IMPORTANCE_DEFAULT
				).apply {
					// Kept silent because step updates re-post to this channel often.
					setSound(null, null)
					enableVibration(false)
					enableLights(false)
				}
				notificationManager.createNotificationChannel(notificationChannel)
			}
			
			if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_NORMAL) == null) {
				val notificationChannel = NotificationChannel(
					NOTIFICATION_CHANNEL_ID_NORMAL,
					"通知",
					NotificationManager.IMPORTANCE_HIGH
				)
				notificationManager.createNotificationChannel(notificationChannel)
			}
		}
		
		// Restores the stored choice at startup, either showing today's steps or removing any
		// leftover notification.
		if (getOngoingNotificationEnabled()) {
			updateOngoingNotification(context, WalkManager.getTodaySteps())
		} else {
			cancelOngoingNotification(context)
		}
		initAlarmForNotification(context)
		
		// EventBus rejects registering the same subscriber twice, so a second init call throws
		// here.
		EventBus.getDefault().register(this)
		DebugLog.d("WalkerPalNotificationManager", "init")
	}
	
	/**
	 * Skipped while the stored flag is false, so step updates never bring back a disabled
	 * notification.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onStepsRefreshedEvent(event: StepsRefreshedEvent) {
		if (getOngoingNotificationEnabled()) {
			updateOngoingNotification(WPApplication.getContext(), event.steps)
		}
	}
	
	fun enableOngoingNotification(context: Context) {
		// The flag is written first so later step events already see it.
		MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
			.encode(MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION, true)
		updateOngoingNotification(context, WalkManager.getTodaySteps())
	}
	
	fun disableOngoingNotification(context: Context) {
		MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
			.encode(MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION, false)
		cancelOngoingNotification(context)
	}
	
	/**
	 * Defaults to true: with nothing stored, the notification counts as enabled.
	 */
	fun getOngoingNotificationEnabled(): Boolean {
		return MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE)
			.decodeBool(MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION, true)
	}
	
	/**
	 * Posts under a fixed id, so each call replaces the same notification. The collapsed view
	 * shows steps, and the expanded one adds distance and time.
	 */
	private fun updateOngoingNotification(context: Context, steps: Int) {
		val smallRemoteViews = RemoteViews(context.packageName, R.layout.layout_ongoing_notification)
		smallRemoteViews.setTextViewText(R.id.stepTextView, steps.toString())
		
		val bigRemoteViews =
			RemoteViews(context.packageName, R.layout.layout_big_ongoing_notification)
		bigRemoteViews.setTextViewText(R.id.stepTextView, steps.toString())
		// Two decimals, e.g. a distance of 3.456 shows as 3.46 plus the unit.
		val kilometre = String.format("%.2f", CommonUtils.getDistanceByStep(steps))
		bigRemoteViews.setTextViewText(
			com.synolix.walkwhole.R.id.kilometreTextView,
			"${kilometre}公里"
		)
		// Seconds are dropped. Hour 0 and minute 12 shows only minutes, while hour 1 and minute 5
		// shows hours and minutes.
		val (hour, minute, second) = CommonUtils.getTimeByStep(steps)
		if (hour == 0) {
			bigRemoteViews.setTextViewText(
				R.id.timeTextView,
				"${minute}分钟"
			)
		} else {
			bigRemoteViews.setTextViewText(
				R.id.timeTextView,
				"${hour}小时${minute}分钟"
			)
		}
		
		// CLEAR_TOP with SINGLE_TOP reuses a running SplashActivity, and the extra marks the
		// launch as a notification tap.
		val intent = Intent(context, SplashActivity::class.java).apply {
			addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
		}.apply {
			putExtra("EXTRA_ONGOING_NOTIFICATION_CLICKED", true)
		}
		// A fixed request code plus FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
		// refreshed on each update.
		val pendingIntent = PendingIntent.getActivity(
			context,
			REQUEST_CODE_ONGOING_NOTIFICATION,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT
		)
		
		val notificationBuilder =
			NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_ONGOING)
		// setOnlyAlertOnce keeps each re-post under the same id from alerting again.
		notificationBuilder.setCustomContentView(smallRemoteViews)
			.setCustomBigContentView(bigRemoteViews)
			.setOngoing(true)
			.setSmallIcon(R.drawable.walker)
			.setTicker(context.getString(R.string.app_name))
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setWhen(System.currentTimeMillis())
			.setContentIntent(pendingIntent)
			.setOnlyAlertOnce(true)
			.setVibrate(longArrayOf(0L))
			.setSound(null)
		notificationManager.notify(NOTIFICATION_ID_ONGOING, notificationBuilder.build())
	}
	
	private fun cancelOngoingNotification(context: Context) {
		notificationManager.cancel(NOTIFICATION_ID_ONGOING)
	}
	
	// Daily repeating alarm at 20:00
	private fun initAlarmForNotification(context: Context) {
		// The request code and target are the same each time, so a repeated init replaces the
		// earlier alarm rather than adding one.
		val alarmIntent = PendingIntent.getBroadcast(
			context,
			REQUEST_CODE_ALARM,
			Intent(context, AlarmNotificationReceiver::class.java),
			PendingIntent.FLAG_UPDATE_CURRENT
		)
		val calendar = Calendar.getInstance()
		calendar.timeInMillis = System.currentTimeMillis()
		// The first trigger is today's 20:00:00.000 even if that time has passed, e.g. init at
		// 21:30 still passes today's 20:00.
		calendar[Calendar.HOUR_OF_DAY] = 20
		calendar[Calendar.MINUTE] = 0
		calendar[Calendar.SECOND] = 0
		calendar[Calendar.MILLISECOND] = 0
		val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		alarmManager.setRepeating(
			AlarmManager.RTC_WAKEUP,
			calendar.timeInMillis,
			AlarmManager.INTERVAL_DAY,
			alarmIntent
		)
	}
}
