package com.synolix.walkingmoney.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.synolix.walkingmoney.WPApplication
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure

/**
 * 运行时权限申请与友盟初始化。
 * 每个权限只申请一次：申请过的权限记在 MMKV 里，用户拒绝后不再反复弹出。
 */
object PermissionManager {
    // 申请结果在 Activity.onRequestPermissionsResult 中以这个请求码返回
    const val REQUEST_CODE_PERMISSION = 1000

    // 已经申请过的权限，逗号分隔
    private const val MMKV_KEY_ASKED_PERMISSIONS = "MMKV_KEY_ASKED_PERMISSIONS"

    /**
     * Per-process flag, so init runs at most once per process.
     */
    private var umInited = false

    /**
     * @return true 发出了权限申请（结果稍后回调）；false 没有需要申请的权限
     */
    fun tryToRequestPermission(activity: Activity): Boolean {
        // Below API 23, permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // A missing key reads as empty, which the filter turns into an empty set.
        val asked = MMKV.defaultMMKV().decodeString(MMKV_KEY_ASKED_PERMISSIONS, "")
            .orEmpty().split(",").filter { it.isNotEmpty() }.toSet()
        val toRequest = neededPermissions().filter {
            // A permission asked once is never requested again, even after a denial.
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED && it !in asked
        }
        if (toRequest.isEmpty()) {
            return false
        }
        // Recorded before the dialog appears, so a permission counts as asked even if the user
        // never answers.
        MMKV.defaultMMKV().encode(MMKV_KEY_ASKED_PERMISSIONS, (asked + toRequest).joinToString(","))
        ActivityCompat.requestPermissions(activity, toRequest.toTypedArray(), REQUEST_CODE_PERMISSION)
        return true
    }

    /**
     * 友盟初始化，只执行一次
     */
    fun initUM() {
        if (umInited) {
            return
        }
        umInited = true
        UMConfigure.init(
            WPApplication.getContext(),
            "YOUR_UMENG_APP_KEY",
            WPApplication.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
    }

    private fun neededPermissions(): List<String> {
        // READ_PHONE_STATE is requested on every level from API 23 up.
        val permissions = mutableListOf(Manifest.permission.READ_PHONE_STATE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 计步传感器
            permissions.add(Manifest.permission.ACTIVITY_RECOGNITION)
        } else {
            // 下载安装包、保存分享图片
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return permissions
    }
}
