// Stand-in backend: settings held by the server that tests may change (ads, version update, ad slots, contact).
package com.synolix.walkingmoney.server

import com.google.gson.annotations.SerializedName

class ServerConfig {
    /** The server's "now" in epoch ms (days, hours, check-in windows); tests may set it. */
    @Volatile var clock: () -> Long = { System.currentTimeMillis() }

    /** Whether the app runs with ads (androidmodulemarketopenstatus); off = audit mode. */
    @Volatile var adsEnabled: Boolean = true

    /** Newest app version; a client reporting an older versionid is offered an update. */
    @Volatile var latestVersion: String = "1.0.0"
    /** Update status sent to older clients: 1 = offer, 2 = forced. */
    @Volatile var versionUpdateStatus: Int = 1
    /** What's new; a literal "\n" (backslash n) is what the app turns into a line break. */
    @Volatile var versionContent: String = "1.修复已知问题\\n2.优化步数统计"
    /** Null: the server's own /download/app.apk. */
    @Volatile var versionUrl: String? = null
    /** Bytes served at /download/app.apk. */
    @Volatile var apkBytes: ByteArray = "stand-in apk".toByteArray()

    /** Ad slots in assets/config.json's shape; change versionid when changing the lists. */
    @Volatile var adConfig: AdConfig = AdConfig(
        "server-1",
        listOf("jlsp", "kp", "qpsp", "xxl").map { type ->
            AdType(type, 0, listOf("csj", "gdt", "bjx", "hw").map { vender ->
                AdId(vender, 6, 300, "server_${vender}_$type")
            })
        }
    )

    /** Customer-service QQ and QQ group (platformconfiginfo). */
    @Volatile var consultQQ: String = "800000000"
    @Volatile var qqGroup: String = "600000000"
}

class AdConfig(
    @SerializedName("versionid") val versionId: String,
    @SerializedName("platformadidlist") val platformAdIdList: List<AdType>
)

class AdType(
    @SerializedName("typeidentity") val typeIdentity: String,
    @SerializedName("addition") val addition: Int,
    @SerializedName("adidlist") val adIdList: List<AdId>
)

class AdId(
    @SerializedName("platformidentity") val platformIdentity: String,
    @SerializedName("maxtimes") val maxTimes: Int,
    @SerializedName("intervaltime") val intervalTime: Int,
    @SerializedName("adid") val adId: String
)
