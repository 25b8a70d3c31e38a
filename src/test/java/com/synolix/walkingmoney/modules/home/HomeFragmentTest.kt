package com.synolix.walkingmoney.modules.home

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.liulishuo.filedownloader.services.FileDownloadService
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.Constants
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.RecordingExpressAd
import com.synolix.walkingmoney.common.UserInfo
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.CommonChooseAlert
import com.synolix.walkingmoney.modules.home.alert.CheckInAlert
import com.synolix.walkingmoney.modules.home.alert.RedGetSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.WXShareAlert
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity
import com.synolix.walkingmoney.modules.walkwhole.GetCheckWithDrawInfoCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.EarnRoutes
import com.synolix.walkingmoney.server.HomeRoutes
import com.synolix.walkingmoney.server.StandInServer
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.visibleTexts
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTest() {

    private lateinit var user: User
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var home: HomeFragment

    @Before
    fun agreed() {
        // Set before any main screen is built in these tests.
        MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
        // The app's own calls read the host clock, the framework's (DateUtils) Robolectric's: one day for both.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /** A fresh server user the app is signed in as, with today's [steps]; then the main screen on its home tab. */
    private fun openHome(steps: Int = 0, loggedIn: Boolean = false, setUp: (User) -> Unit = {}) {
        // setUp runs under the lock before the user is read, so fields it changes, such as the
        // phone, are already in place.
        user = synchronized(server.state) { server.state.createUser("home-device").also(setUp) }
        UserManager.token = user.token
        // The server's user goes through JSON into the app's own UserInfo, as a real reply would.
        UserManager.userInfo = Gson().fromJson(StandInServer.gson.toJson(user), UserInfo::class.java)
        UserManager.coins = user.coins
        MMKV.defaultMMKV().putBoolean(UserManager.MMKV_KEY_USER_IS_LOGIN, loggedIn)
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        MMKV.mmkvWithID(Constants.MMKV_FILE_NAME_INTER_PROCESS_KV, MMKV.MULTI_PROCESS_MODE)
            .encode("MMKV_INTER_PROCESS_DAILY_STEPS", JSONObject(mapOf(day to steps)).toString())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        home = controller.get().supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        waitUntil(what = "task list") { row("邀请好友") != null }
        settle()
        // Drains the activities opened on start, so a later nextStarted only sees what the test
        // itself started.
        while (nextStarted() != null) Unit
    }

    /** Runs until no request is in flight and its reply has been handled on the main looper. */
    private fun settle() {
        val dispatcher = (NetworkManager.retrofit.callFactory() as OkHttpClient).dispatcher()
        fun quiet() = dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
        // A reply handled on the main looper may send the next request.
        waitUntil(what = "network") { quiet() && run { shadowOf(Looper.getMainLooper()).idle(); quiet() } }
    }

    private fun later(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        settle()
    }

    private fun text(id: Int) = home.requireView().findViewById<TextView>(id).text.toString()
    private fun serverCoins() = synchronized(server.state) { user.coins }

    private fun cells(listId: Int): List<View> {
        val list = home.requireView().findViewById<RecyclerView>(listId)
        // Only laid-out children are listed, so row returns null for a task that isn't on screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(title: String) = cells(R.id.taskRecyclerView).firstOrNull { title in visibleTexts(it) }
    private fun cell(title: String) = cells(R.id.activityRecyclerView).first { title in visibleTexts(it) }

    @Test
    fun checkInAddsTheServersCoinsTurnsTheStripTitleAndCannotBeRepeated() {
        openHome()
        cell("立即签到").performClick()
        settle()

        // A first check-in pays the first day's amount of the week table.
        val coins = EarnRoutes.weekCoins[0]
        assertEquals(coins, serverCoins())
        assertEquals(coins, UserManager.coins)
        assertEquals(coins.toString(), text(R.id.coinsTextView))
        // This throws if the strip cell did not switch to its doubling title.
        cell("签到翻倍")
        later(1)
        val alert = ShadowDialog.getLatestDialog() as CheckInAlert
        assertEquals("获得${coins}金币", alert.findViewById<TextView>(R.id.getMoney).text.toString())

        // A second check-in through the fragment must not pay again on the server or in the app.
        home.autoCheck(0)
        settle()
        assertEquals(coins, serverCoins())
        assertEquals(coins, UserManager.coins)
    }

    @Test
    fun aClaimableTaskPaysOnceAndAStepTaskBelowItsStepsIsRefused() {
        // A phone number makes the bind task claimable; 1500 steps stays below the 2000-step task.
        openHome(steps = 1500) { it.phone = "13900001111" }
        assertTrue("领取" in visibleTexts(row("绑定手机号")!!))

        row("绑定手机号")!!.performClick()
        settle()
        assertEquals(500, serverCoins())
        assertEquals("500", text(R.id.coinsTextView))
        assertTrue("已完成" in visibleTexts(row("绑定手机号")!!))

        row("走路2000步")!!.performClick()
        // The step task is refused in the app with a toast, and the server balance stays at 500.
        assertEquals("步数还没有达标", ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals(500, serverCoins())
    }

    @Test
    fun theRedPacketShowsItsAmountInYuan() {
        openHome()
        row("新人红包")!!.performClick()
        settle()

        val alert = ShadowDialog.getLatestDialog() as RedGetSuccessAlert
        // 5000 coins shown as 0.50 yuan: 10000 coins to the yuan.
        assertEquals("恭喜您\n获得0.50元", alert.findViewById<TextView>(R.id.tv_coins).text.toString())
        assertEquals(5000, serverCoins())
        assertTrue("已完成" in visibleTexts(row("新人红包")!!))
    }

    @Test
    fun randomCoinsStopAtTheDailyLimit() {
        openHome()
        val bubbles = intArrayOf(R.id.randomCoin0, R.id.randomCoin1, R.id.randomCoin2, R.id.randomCoin3)
            .map { home.requireView().findViewById<TextView>(it) }
        var taken = 0
        while (ShadowDialog.getLatestDialog() !is CommonChooseAlert) {
            val bubble = bubbles.first { it.visibility == View.VISIBLE }
            // A bubble's first text line is its coin count.
            val coins = bubble.text.split("\n")[0].toInt()
            bubble.performClick()
            // The click that would take the day past 200 opens the limit alert instead of paying.
            if (ShadowDialog.getLatestDialog() is CommonChooseAlert) {
                assertTrue(taken + coins > 200)
                break
            }
            taken += coins
            settle()
            assertEquals(taken, serverCoins())
        }
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(visibleTexts(alert.window!!.decorView).contains("今日金币已达上限"))
        assertTrue(taken <= 200)
        assertEquals(taken, serverCoins())
    }

    @Test
    fun stepCoinsComeFromTodaysStepsAndThePlusButtonAddsVirtualSteps() {
        openHome(steps = 3000)
        assertEquals("3000", text(R.id.stepsTextView))
        // With 3000 steps the claim pays 200; the server then records 2000 converted steps.
        assertEquals("领取200金币", text(R.id.stepCoinsButton))

        home.requireView().findViewById<View>(R.id.stepCoinsButton).performClick()
        settle()
        assertEquals(200, serverCoins())
        assertEquals("200", text(R.id.coinsTextView))
        assertEquals(2000, synchronized(server.state) { HomeRoutes.stateOf(user).convertedSteps })

        home.requireView().findViewById<View>(R.id.stepAddButton).performClick()
        // The plus button adds 1000 steps, kept in MMKV, on top of the 3000.
        assertEquals("4000", text(R.id.stepsTextView))
        assertEquals(1000, MMKV.defaultMMKV().getInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT", 0))
        settle()
        // 4000 steps with 2000 converted leaves enough for another 200-coin claim.
        assertEquals("领取200金币", text(R.id.stepCoinsButton))
    }

    @Test
    fun theRedRowShowsTodaysVideosAndUploadsAtTen() {
        // The video count is read from MMKV when the home tab loads.
        MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 3)
        openHome()
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.redCheckLayout).visibility)
        assertEquals("打卡提现3/10", text(R.id.redWithdrawInfo))
        assertEquals(0, synchronized(server.state) { HomeRoutes.checkDays(user) })

        MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 10)
        // Pausing and resuming makes the home tab read the count again; at 10 it uploads a check
        // day.
        controller.pause().resume()
        waitUntil(what = "upload") { text(R.id.redWithdrawInfo) == "今日已完成" }
        assertEquals(1, synchronized(server.state) { HomeRoutes.checkDays(user) })
    }

    @Test
    fun repliesArrivingAfterTheHomeViewIsGoneChangeNothing() {
        openHome()
        // The callbacks below are called by hand after the view is destroyed; the test passes if
        // none of them throws.
        controller.pause().stop().destroy()

        val ad = RecordingExpressAd()
        ExpressAdLoadListener(home).onSucceed(ad)
        // An ad arriving after destruction is destroyed, not shown.
        assertTrue(ad.destroyed)
        val reply = JSONObject(mapOf("showstatus" to 1, "todayfinishstatus" to 0, "checkdays" to 2))
        HomeFragmentGetCheckWithDrawInfo(home, "checkwithdrawinfo").onResponseSucceed(reply)
        GetCheckWithDrawInfoCallback(home, "checkwithdrawinfo").onResponseSucceed(reply)
    }

    @Test
    fun aStripCellOpensItsScreen() {
        openHome()
        cell("早晚打卡").performClick()
        assertEquals(MorningEveningActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theInviteAlertCopiesTheTextToTheClipboard() {
        openHome(loggedIn = true)
        row("邀请好友")!!.performClick()
        val alert = ShadowDialog.getLatestDialog() as WXShareAlert
        alert.findViewById<View>(R.id.pasteButton).performClick()

        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val text = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(text.contains(user.inviteCode))
        // The alert closes itself after copying.
        assertTrue(!alert.isShowing)
    }

    @Test
    fun theDownloadTaskInstallsWhatItsAddressServesEachTime() {
        // the host binds FileDownloader's service; Robolectric needs it handed the service's binder
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(FileDownloadService.SeparateProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
        openHome()
        // The same task runs twice with different bytes served, so the second install must carry
        // the new file.
        for (apk in listOf("first apk", "second apk")) {
            server.config.apkBytes = apk.toByteArray()
            row("下载应用领金币")!!.performClick()
            (ShadowDialog.getLatestDialog() as CommonChooseAlert).findViewById<View>(R.id.ensureButton).performClick()
            var install: Intent? = null
            // FileDownloader hands its messages to the main thread a few milliseconds late
            waitUntil(what = "install of $apk") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); install = nextStarted(); install?.action == Intent.ACTION_VIEW }
            assertEquals(apk, app.contentResolver.openInputStream(install!!.data!!)!!.reader().readText())
        }
    }
}
