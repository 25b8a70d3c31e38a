package com.synolix.walkingmoney.common

import android.content.Context

import java.io.File

/**
 * 应用工作目录：外部存储的应用私有目录（不可用时退回内部 files 目录）下的 walkingmoney 文件夹
 */
class FileUtils(private val context: Context) {

    /**
     * Once the directory exists, repeat calls change nothing.
     */
    fun makeAppDir() {
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        val appDir = File(root, APP_DIR_NAME)
        if (!appDir.exists()) {
            appDir.mkdirs()
        }
    }

    companion object {
        private const val APP_DIR_NAME = "walkingmoney"
    }
}
