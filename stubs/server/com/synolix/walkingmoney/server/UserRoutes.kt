// Stand-in backend: account endpoints (guest login, user info, phone login, phone binding).
package com.synolix.walkingmoney.server

object UserRoutes {

    /** Same rule as CommonUtils.isChinaPhoneNumber: 11 digits, 1 then 3-9. */
    private val PHONE = Regex("^1[3-9][0-9]{9}$")

    fun install(server: StandInServer) {
        // 游客登陆: the device's guest account, made on its first login. Plain user JSON.
        server.route("POST", "/auth/oauthdetails/mm/guestlogin", auth = false) { call ->
            val deviceId = call.requireParam("device_id")
            val user = call.state.guestOfDevice(deviceId) ?: call.state.createUser(deviceId)
            call.state.touch(user)
            Reply.ok(user)
        }

        // 根据token获取userinfo: header token, else the form's token.
        server.route("POST", "/auth/oauthdetails/mm/userinfo", auth = false) { call ->
            val user = call.user ?: call.param("token")?.let { call.state.userByToken(it) }
                ?: throw Refusal(401, "登录已失效，请重新登录")
            call.state.touch(user)
            Reply.ok(user)
        }

        // 手机号登录: the account of that phone; else the caller's guest account takes the phone
        // (keeping its coins); else a new account with the phone.
        server.route("POST", "/auth/oauthdetails/mm/phonelogin", auth = false) { call ->
            val phone = validPhone(call)
            val deviceId = call.param("device_id") ?: call.user?.deviceId ?: ""
            val user = call.state.userByPhone(phone)
                ?: call.user?.takeIf { it.isGuest }?.also { givePhone(it, phone) }
                ?: call.state.createUser(deviceId).also { givePhone(it, phone) }
            if (deviceId.isNotEmpty()) user.deviceId = deviceId
            user.updatedAt = call.state.now()
            call.state.touch(user)
            Reply.ok(user)
        }

        // 绑定手机号: the caller's account takes the phone; token and coins stay.
        server.route("POST", "/auth/oauthdetails/mm/bindphone") { call ->
            val user = call.requireUser()
            val phone = validPhone(call)
            val owner = call.state.userByPhone(phone)
            if (owner != null && owner !== user) throw Refusal(1002, "该手机号已绑定其他账号")
            givePhone(user, phone)
            user.updatedAt = call.state.now()
            Reply.ok(user)
        }
    }

    /** A guest's default name becomes "用户<last 4 digits>". */
    private fun givePhone(user: User, phone: String) {
        if (user.isGuest && user.userName.startsWith("游客")) user.userName = "用户" + phone.takeLast(4)
        user.phone = phone
    }

    private fun validPhone(call: Call): String {
        val phone = call.param("phone")?.trim() ?: ""
        if (!PHONE.matches(phone)) throw Refusal(1001, "请输入正确的手机号")
        return phone
    }
}
