// Stand-in backend: the home tab (task list and task coins, daily check-in, random coins, step
// coins, check-in withdraw).
package com.synolix.walkingmoney.server

import java.util.Random
import java.util.WeakHashMap

object HomeRoutes {

    /** One task of the server's list; typecode XSRW new-user (once), RCRW daily, HDRW activity entry. */
    class TaskConfig(
        val id: Int, val title: String, val desc: String, val code: String, val typecode: String,
        val coins: Int = 0, val doubleCoinsEnable: Int = 0, val buttonText: String = "", val needlogin: Int = 0
    )

    @Volatile var tasks = listOf(
        TaskConfig(1, "新人红包", "新用户专享现金红包", "XRHB", "XSRW", 5000, 0, "领取"),
        TaskConfig(2, "输入好友邀请码", "填写好友分享的邀请码", "SRHYYQM", "XSRW", 1000, 1, "去填写"),
        TaskConfig(3, "绑定微信号", "绑定后可微信提现", "BDWXH", "XSRW", 500, 1, "去绑定"),
        TaskConfig(4, "绑定手机号", "绑定手机号保护账号", "BDSJH", "XSRW", 500, 1, "去绑定"),
        TaskConfig(5, "下载应用领金币", "下载并安装推荐应用", "XZZLLQ", "XSRW", 300, 0, "去下载"),
        TaskConfig(6, "看视频赚金币", "每看一个视频领一次金币", "KSPZJB", "RCRW", 100, 1, "立即领取"),
        TaskConfig(7, "分享好友赚金币", "把邀请分享给微信好友", "FXHYZJB", "RCRW", 100, 1, "立即领取", 1),
        TaskConfig(8, "走路2000步", "今日走满2000步", "ZLDD2000B", "RCRW", 50, 1),
        TaskConfig(9, "走路6000步", "今日走满6000步", "ZLDD6000B", "RCRW", 100, 1),
        TaskConfig(10, "走路10000步", "今日走满10000步", "ZLDD10000B", "RCRW", 150, 1),
        TaskConfig(11, "走路20000步", "今日走满20000步", "ZLDD20000B", "RCRW", 200, 1),
        TaskConfig(12, "看小说赚金币", "阅读小说领金币", "KXSZJB", "RCRW", 0, 0, "去阅读"),
        TaskConfig(13, "幸运大抽奖", "每天免费抽奖", "XYDCJ", "HDRW", 0, 0, "去抽奖"),
        TaskConfig(14, "老虎机", "转一转赢金币", "LHJ", "HDRW", 0, 0, "去玩"),
        TaskConfig(15, "百元大奖赛", "每小时开奖", "BYDJS", "HDRW", 0, 0, "去参加"),
        TaskConfig(16, "达标奖励金", "步数达标瓜分奖金", "DBSJL", "HDRW", 0, 0, "去报名"),
        TaskConfig(17, "玩游戏赚金币", "玩小游戏领金币", "WYXZJB", "HDRW", 0, 0, "去玩"),
        TaskConfig(18, "邀请好友", "每邀请一位好友得现金", "YQHY", "HDRW", 0, 0, "去邀请", 1)
    )

    /** Video task: claims a day and seconds between two claims. */
    @Volatile var videoTimes = 10
    @Volatile var videoInterval = 30
    /** Step coins: steps per coin and the steps a day that count. */
    @Volatile var stepsPerCoin = 10
    @Volatile var maxSteps = 20000
    /** Random-coin bubbles: slots on the screen, coins range, bubbles a day. */
    const val BUBBLE_SLOTS = 4
    @Volatile var bubbleCoins = 10..50
    @Volatile var bubblesPerDay = 40
    /** Check-in withdraw: days to finish (its row shows while showCheckWithdraw). */
    const val CHECK_WITHDRAW_DAYS = 5
    @Volatile var showCheckWithdraw = true

    /** What the server remembers of a user's home tab; the daily part starts over each day. */
    class HomeState(var day: String) {
        val claimed = HashSet<Int>()
        val claimedToday = HashSet<Int>()
        /** Task id → coins of a claim that may still be doubled once. */
        val pendingDouble = HashMap<Int, Int>()
        var videoClaims = 0
        var lastVideoAt = 0L
        /** Today's steps as the app last sent them. */
        var steps = 0
        var convertedSteps = 0
        var pendingStepDouble = 0
        var checkInCoins = 0
        val bubbles = arrayOfNulls<Int>(BUBBLE_SLOTS)
        val pendingBubbleDouble = IntArray(BUBBLE_SLOTS)
        var bubblesGiven = 0
        var checkDays = 0
        var lastCheckDay = ""
    }

    private val states = WeakHashMap<User, HomeState>()
    private val random = Random()

    fun stateOf(user: User): HomeState {
        val today = earnDay()
        val st = states.getOrPut(user) { HomeState(today) }
        if (st.day != today) {
            st.day = today
            st.claimedToday.clear()
            st.pendingDouble.clear()
            st.videoClaims = 0
            st.steps = 0
            st.convertedSteps = 0
            st.pendingStepDouble = 0
            st.bubbles.fill(null)
            st.pendingBubbleDouble.fill(0)
            st.bubblesGiven = 0
            user.dailyCheckStatus = 0
            user.doubleDailyCheckStatus = 0
        }
        // A missed day starts the check-in withdraw over, unless it was already finished.
        if (st.lastCheckDay != today && st.lastCheckDay != earnDay(-1) && st.checkDays < CHECK_WITHDRAW_DAYS) st.checkDays = 0
        return st
    }

    /** Days of check-in withdraw the user has finished. */
    fun checkDays(user: User): Int = stateOf(user).checkDays

    private fun stepsOf(code: String): Int = code.removePrefix("ZLDD").removeSuffix("B").toIntOrNull() ?: 0

    private fun intervalOf(st: HomeState, now: Long): Int =
        if (st.lastVideoAt == 0L) 0 else maxOf(0, videoInterval - ((now - st.lastVideoAt) / 1000).toInt())

    /** 0 to do, 1 claimable, 2 done. */
    private fun statusOf(user: User, st: HomeState, t: TaskConfig): Int = when {
        t.id in st.claimed || t.id in st.claimedToday -> 2
        t.code == "KSPZJB" -> if (st.videoClaims >= videoTimes) 2 else 0
        t.code == "XRHB" -> 1
        t.code == "SRHYYQM" -> if (MeRoutes.invitedBy.containsKey(user.id)) 1 else 0
        t.code == "BDWXH" -> if (user.openId.isNotEmpty()) 1 else 0
        t.code == "BDSJH" -> if (user.phone.isNotEmpty()) 1 else 0
        t.code.startsWith("ZLDD") -> if (st.steps >= stepsOf(t.code)) 1 else 0
        else -> 0
    }

    private fun fillBubbles(st: HomeState) {
        for (i in 0 until BUBBLE_SLOTS) {
            if (st.bubbles[i] == null && st.bubblesGiven < bubblesPerDay) {
                st.bubbles[i] = bubbleCoins.first + random.nextInt(bubbleCoins.last - bubbleCoins.first + 1)
                st.bubblesGiven++
            }
        }
    }

    fun install(server: StandInServer) {
        MeRoutes.checkInDaysOf = { checkDays(it) }

        // 任务列表: every task with the user's status; claimable ones say "领取".
        server.route("GET", "/app/makemoneytask/tasklist") { call ->
            val user = call.requireUser()
            val st = stateOf(user)
            val now = call.config.clock()
            Reply.ok(tasks.map { t ->
                val status = statusOf(user, st, t)
                mapOf(
                    "id" to t.id, "title" to t.title, "desc" to t.desc, "imageUrl" to "", "code" to t.code,
                    "typecode" to t.typecode, "coins" to t.coins, "status" to status,
                    "doubleCoinsEnable" to t.doubleCoinsEnable,
                    "buttonText" to if (status == 1) "领取" else t.buttonText,
                    "needlogin" to t.needlogin,
                    "intervaltime" to if (t.code == "KSPZJB" && status != 2) intervalOf(st, now) else 0,
                    "downloadurl" to if (t.code == "XZZLLQ") call.server.url + PlatformRoutes.APK_PATH.trimStart('/') else ""
                )
            })
        }

        // 领取任务金币 (params isdouble, taskid[, steps]): a claimable task once, then its double once.
        server.route("POST", "/app/makemoneytask/fetchtaskcoinssecurity") { call ->
            val user = call.requireUser()
            val st = stateOf(user)
            val p = call.secureParams(ParamsCipher.KEY_XXTEA)
            p["steps"]?.toIntOrNull()?.let { st.steps = maxOf(st.steps, it) }
            val task = tasks.firstOrNull { it.id.toString() == p["taskid"] } ?: throw Refusal(1301, "任务不存在")
            if (p["isdouble"] == "1") {
                val coins = st.pendingDouble.remove(task.id) ?: throw Refusal(1304, "该奖励不能翻倍")
                user.coins += coins
                return@route Reply.signed(mapOf("coins" to coins, "isdouble" to 0))
            }
            val now = call.config.clock()
            when (statusOf(user, st, task)) {
                2 -> throw Refusal(1302, "任务已完成")
                0 -> when (task.code) {
                    "KSPZJB" -> if (intervalOf(st, now) > 0) throw Refusal(1305, "请稍后再来领取")
                    "FXHYZJB" -> {}
                    "ZLDD2000B", "ZLDD6000B", "ZLDD10000B", "ZLDD20000B" -> throw Refusal(1303, "步数还没有达标")
                    else -> throw Refusal(1303, "任务还未完成")
                }
            }
            when {
                task.code == "KSPZJB" -> { st.videoClaims++; st.lastVideoAt = now }
                task.typecode == "XSRW" -> st.claimed.add(task.id)
                else -> st.claimedToday.add(task.id)
            }
            user.coins += task.coins
            if (task.doubleCoinsEnable == 1) st.pendingDouble[task.id] = task.coins
            Reply.signed(mapOf("coins" to task.coins, "isdouble" to task.doubleCoinsEnable))
        }

        // 每日签到 (params isdouble): once a day at the earn tab's week coins, then its double once.
        server.route("POST", "/app/makemoneydailycheck/dailychecksecurity") { call ->
            val user = call.requireUser()
            val st = stateOf(user)
            val p = call.secureParams(ParamsCipher.KEY_XXTEA)
            if (p["isdouble"] == "1") {
                if (user.dailyCheckStatus != 1) throw Refusal(1102, "请先签到")
                if (user.doubleDailyCheckStatus == 1) throw Refusal(1103, "今日签到已翻倍")
                user.doubleDailyCheckStatus = 1
                user.coins += st.checkInCoins
                return@route Reply.signed(mapOf("coins" to st.checkInCoins, "isdouble" to 0))
            }
            if (user.dailyCheckStatus == 1) throw Refusal(1101, "今日已签到")
            val days = EarnRoutes.checkedDays(user)
            var run = 0
            while (days.contains(earnDay(-1 - run))) run++
            val week = EarnRoutes.weekCoins
            st.checkInCoins = week[run % week.size]
            days.add(earnDay())
            user.dailyCheckStatus = 1
            user.coins += st.checkInCoins
            Reply.signed(mapOf("coins" to st.checkInCoins, "isdouble" to 1))
        }

        // 随机金币列表: the bubbles now on the screen, {position, coins}.
        server.route("POST", "/app/makemoneyuseractivecoins/activecoinslist") { call ->
            val st = stateOf(call.requireUser())
            fillBubbles(st)
            Reply.ok((0 until BUBBLE_SLOTS).mapNotNull { i -> st.bubbles[i]?.let { mapOf("position" to i, "coins" to it) } })
        }

        // 领取随机金币 (params position, isdouble): takes the bubble (a new one grows there), or
        // doubles the last one taken there.
        server.route("POST", "/app/makemoneyuseractivecoins/fetchactivecoinssecurity") { call ->
            val user = call.requireUser()
            val st = stateOf(user)
            val p = call.secureParams(ParamsCipher.KEY_XXTEA)
            val position = p["position"]?.toIntOrNull()?.takeIf { it in 0 until BUBBLE_SLOTS } ?: throw Refusal(400, "参数错误")
            if (p["isdouble"] == "1") {
                val coins = st.pendingBubbleDouble[position].takeIf { it > 0 } ?: throw Refusal(1502, "该奖励不能翻倍")
                st.pendingBubbleDouble[position] = 0
                user.coins += coins
                return@route Reply.signed(mapOf("coins" to coins, "isdouble" to 0))
            }
            val coins = st.bubbles[position] ?: throw Refusal(1501, "金币已被领取")
            st.bubbles[position] = null
            fillBubbles(st)
            st.pendingBubbleDouble[position] = coins
            user.coins += coins
            Reply.signed(mapOf("coins" to coins, "isdouble" to 1))
        }

        // 步数金币配置: steps per coin, steps already turned into coins today, the day's cap.
        server.route("GET", "/app/makemoneystepcoins/stepcoinsconfig") { call ->
            val st = stateOf(call.requireUser())
            Reply.ok(mapOf("stepspercoin" to stepsPerCoin, "convertedsteps" to st.convertedSteps, "maxsteps" to maxSteps))
        }

        // 领取步数金币 (params isdouble, steps this claim, totalsteps today): coins for the steps
        // not yet turned into coins, then its double once.
        server.route("POST", "/app/makemoneystepcoins/fetchstepcoinssecurity") { call ->
            val user = call.requireUser()
            val st = stateOf(user)
            val p = call.secureParams(ParamsCipher.KEY_XXTEA)
            if (p["isdouble"] == "1") {
                val coins = st.pendingStepDouble.takeIf { it > 0 } ?: throw Refusal(1402, "该奖励不能翻倍")
                st.pendingStepDouble = 0
                user.coins += coins
                return@route Reply.signed(mapOf("coins" to coins, "isdouble" to 0))
            }
            val total = p["totalsteps"]?.toIntOrNull() ?: 0
            st.steps = maxOf(st.steps, total)
            val steps = minOf(p["steps"]?.toIntOrNull() ?: 0, minOf(total, maxSteps) - st.convertedSteps)
            val coins = steps / stepsPerCoin
            if (coins <= 0) throw Refusal(1401, "步数不足，多走几步再来领取吧")
            st.convertedSteps += coins * stepsPerCoin
            st.pendingStepDouble = coins
            user.coins += coins
            Reply.signed(mapOf("coins" to coins, "isdouble" to 1))
        }

        // 打卡提现信息: whether the row shows, today finished, days finished.
        server.route("GET", "/app/makemoneycheckwithdraw/checkwithdrawinfo") { call ->
            val st = stateOf(call.requireUser())
            Reply.ok(mapOf(
                "showstatus" to if (showCheckWithdraw) 1 else 0,
                "todayfinishstatus" to if (st.lastCheckDay == st.day) 1 else 0,
                "checkdays" to st.checkDays
            ))
        }

        // 上报今日打卡完成: today counts once.
        server.route("POST", "/app/makemoneycheckwithdraw/finishcheckwithdraw") { call ->
            val st = stateOf(call.requireUser())
            if (st.lastCheckDay == st.day) throw Refusal(1601, "今日已完成打卡")
            if (st.checkDays >= CHECK_WITHDRAW_DAYS) throw Refusal(1602, "打卡提现已完成")
            st.lastCheckDay = st.day
            st.checkDays++
            Reply.ok(mapOf("checkdays" to st.checkDays))
        }
    }
}
