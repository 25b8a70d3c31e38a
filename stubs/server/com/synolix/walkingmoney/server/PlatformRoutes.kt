// Stand-in backend: platform endpoints (ad switch, version info and APK, ad slots, platform config).
package com.synolix.walkingmoney.server

object PlatformRoutes {

    const val APK_PATH = "/download/app.apk"

    fun install(server: StandInServer) {
        // 获取广告是否开启信息: {"openstatus": 1 on / 0 off}.
        server.route("GET", "/app/makemoneyplatform/androidmodulemarketopenstatus", auth = false) { call ->
            Reply.ok(mapOf(
                "appmarketid" to (call.header("appmarketid") ?: ""),
                "versionid" to (call.param("versionid") ?: ""),
                "openstatus" to if (call.config.adsEnabled) 1 else 0
            ))
        }

        // 获取版本信息: an update only for a client older than latestVersion.
        server.route("GET", "/app/makemoneyplatform/versioninfo", auth = false) { call ->
            val config = call.config
            val clientVersion = call.param("versionid") ?: "0"
            val older = compareVersions(clientVersion, config.latestVersion) < 0
            Reply.ok(mapOf(
                "versionid" to config.latestVersion,
                "versionupdatestatus" to if (older) config.versionUpdateStatus else 0,
                "versionurl" to (config.versionUrl ?: call.server.url + APK_PATH.trimStart('/')),
                "content" to if (older) config.versionContent else ""
            ))
        }

        server.file(APK_PATH, "application/vnd.android.package-archive") { server.config.apkBytes }

        // 推荐广告: the ad slots, assets/config.json's shape.
        server.route("GET", "/app/makemoneyadtype/adrellist", auth = false) { call ->
            Reply.ok(call.config.adConfig)
        }

        // 获取系统配置: customer-service contacts.
        server.route("GET", "/app/makemoneyplatform/platformconfiginfo", auth = false) { call ->
            Reply.ok(mapOf("consultqq" to call.config.consultQQ, "qqgroup" to call.config.qqGroup))
        }
    }

    /** "1.2.10" vs "1.2.9" by number, part by part; missing parts count as 0. */
    fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
