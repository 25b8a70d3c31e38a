// Stand-in backend: in-memory state (users and what later endpoints remember about them).
package com.synolix.walkingmoney.server

import com.google.gson.annotations.SerializedName
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * A user as the app reads it (keys of common/UserInfo.kt). Fields marked @Transient are the
 * server's own and are not sent.
 */
class User(
    @SerializedName("id") val id: Int,
    @SerializedName("token") var token: String,
    @SerializedName("device_id") var deviceId: String,
    @SerializedName("invitecode") val inviteCode: String,
    @SerializedName("username") var userName: String,
    @SerializedName("created_at") val createdAt: String
) {
    @SerializedName("openid") var openId: String = ""
    @SerializedName("imgurl") var imgUrl: String = ""
    @SerializedName("sex") var sex: Int = 0
    @SerializedName("updated_at") var updatedAt: String = createdAt
    @SerializedName("status") var status: Int = 1
    @SerializedName("last_active_time") var lastActiveTime: String = createdAt
    @SerializedName("app_id") var appId: Int = 1
    @SerializedName("phone") var phone: String = ""
    @SerializedName("coins") var coins: Int = 0
    /** Today's daily check-in done (1) or not (0). */
    @SerializedName("dailycheckstatus") var dailyCheckStatus: Int = 0
    /** Today's check-in reward doubled (1) or not (0). */
    @SerializedName("doubledailycheckstatus") var doubleDailyCheckStatus: Int = 0

    /** A guest: no phone and no WeChat bound. */
    val isGuest: Boolean get() = phone.isEmpty() && openId.isEmpty()
}

class ServerState {
    val users = ArrayList<User>()
    private var nextUserId = 10001
    private val random = SecureRandom()

    fun userByToken(token: String): User? = users.firstOrNull { it.token == token }
    fun userByPhone(phone: String): User? = users.firstOrNull { it.phone == phone }
    fun userByInviteCode(code: String): User? = users.firstOrNull { it.inviteCode.equals(code, ignoreCase = true) }
    /** The device's guest account, if it has one. */
    fun guestOfDevice(deviceId: String): User? = users.firstOrNull { it.deviceId == deviceId && it.isGuest }

    /** A new user with a fresh token and invite code, 0 coins and no check-in yet. */
    fun createUser(deviceId: String, userName: String? = null): User {
        val id = nextUserId++
        val user = User(id, newToken(), deviceId, newInviteCode(), userName ?: "游客$id", now())
        users.add(user)
        return user
    }

    fun touch(user: User) {
        user.lastActiveTime = now()
    }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    /** 8 characters, unique among users (no 0/O/1/I to keep it easy to type). */
    private fun newInviteCode(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..8).map { letters[random.nextInt(letters.length)] }.joinToString("")
            if (userByInviteCode(code) == null) return code
        }
    }
}
