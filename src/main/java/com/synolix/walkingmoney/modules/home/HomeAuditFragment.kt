/*
 * Audit-mode home screen showing today's step count, a progress bar, and calories, walking time
 * and distance derived from steps, above a list backed by BodyBuildAdapter. The fragment registers
 * with EventBus in onViewCreated and unregisters in onDestroyView, so each StepsRefreshedEvent
 * updates the step text and progress only while the view exists. The derived figures and the
 * analytics page view go through fragmentVisible, which runs when the fragment resumes while
 * marked visible or when its user-visible hint becomes true.
 */
package com.synolix.walkingmoney.modules.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.data.Entry
import com.synolix.walkingmoney.MainAuditActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.network.MorningEveningRequest
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.walk.StepsRefreshedEvent
import com.synolix.walkingmoney.walk.WalkManager
import kotlinx.android.synthetic.main.fragment_home_audit.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeAuditFragment : Fragment() {

    companion object {
        const val EVENT_ID = "RecordAd"
    }

    /**
     * Set in onAttach, where the cast throws unless the host is a MainAuditActivity.
     */
    private lateinit var activity: MainAuditActivity

    private val bodyBuildAdapter = BodyBuildAdapter(mutableListOf())
    private val morningEveningRequest = NetworkManager.retrofit.create(MorningEveningRequest::class.java)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainAuditActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_audit, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recordTitle.text = StringBuilder().append(WalkManager.getTodaySteps()).append("步").toString()
        toolbarTitle.text = "达标赛（0905期）"
        reachTab.initData("3000步赛", "8000步赛")
        reachTab.setRightSignState(false)
        reachTab.setLeftSignState(false)


        // EventBus throws if the same object registers twice, so this must stay paired with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // Progress is today's steps over 20000, so 5000 steps gives 0.25; the float divisor keeps
        // the fraction.
        walk_progressView?.progress = WalkManager.getTodaySteps() / 20000f

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isFocusable = false
        recyclerView.adapter = bodyBuildAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepsRefreshedEvent(event: StepsRefreshedEvent) {
        recordTitle.text = StringBuilder().append(WalkManager.getTodaySteps()).append("步").toString()
        walk_progressView?.progress = WalkManager.getTodaySteps() / 20000f
    }

    override fun onResume() {
        super.onResume()
        Logger.i("WalkRecordFragment onResume() ")
        // Limits the page view and refresh to a resume while the fragment is marked visible.
        if (userVisibleHint) {
            fragmentVisible()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            fragmentVisible()
        }
    }

    private fun fragmentVisible() {
        AppAnalytics.logEvent(activity, EVENT_ID, "PageView")

        setCurrentStepInfo(WalkManager.getTodaySteps())

        updateData()
    }

    private fun updateData() {
        val map = WalkManager.getAllSteps()
        val arrayList = ArrayList<Entry>()
        var i = 0f
        getBeforeSevenDay().forEach {
            // Days missing from the map count as 0, and x runs from 0 for the oldest day to 6 for
            // today.
            arrayList.add(Entry(i, map[it]?.toFloat() ?: 0f))
            i++
        }
    }

    /**
     * Returns the last seven dates as yyyy-MM-dd strings, oldest first: index 6 is today and index
     * 0 is six days ago.
     */
    private fun getBeforeSevenDay(): Array<String> {
        val arr = Array(7) { "" }
        val sf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        for (i in 0..6) {
            // A fresh Calendar on each pass makes every offset count back from now rather than
            // from the previous day.
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, -i)
            arr[6 - i] = sf.format(c.time)
        }
        return arr
    }

    private fun setCurrentStepInfo(step: Int) {
        // Formats with two decimals in the default locale, so 3.14159 shows as 3.14.
        calorieTextView.text = String.format("%.2f", CommonUtils.getCalorieByStep(step))

        val (hour, minute, second) = CommonUtils.getTimeByStep(step)
        hourTextView.text = buildString {
            // Only zero parts are padded, so 1 hour, 5 minutes and 0 seconds shows as 1:5:00.
            append(if (hour == 0) "00" else hour)
            append(":")
            append(if (minute == 0) "00" else minute)
            append(":")
            append(if (second == 0) "00" else second)
        }
        kilometreTextView.text = String.format("%.2f", CommonUtils.getDistanceByStep(step))
    }


}
