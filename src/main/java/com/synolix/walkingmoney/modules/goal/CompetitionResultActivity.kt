/*
 * Shows a paged history of the user's step-goal competition entries for one competition type,
 * which arrives as an intent extra. onCreate applies the type-specific title and header
 * background, sets up the refresh layout, and binds the RecyclerView to recordList through
 * recordAdapter. It then loads the first page. getRecord sends the type and pageNum to the server.
 * A first-page reply fills the summary totals and replaces the list, while later pages are
 * appended. Pull-to-refresh resets pageNum to 1, and load-more advances it only while hasMore says
 * the last page was full.
 */
package com.synolix.walkingmoney.modules.goal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.ReachGoalRequest
import com.priroto.walkerpal.modules.goal.ReachGoalRecordAdapter
import com.priroto.walkerpal.modules.goal.data.RecordRecordInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

import org.json.JSONObject

/**
 * 比赛结果界面
 */
class CompetitionResultActivity:BaseActivity() {

    /**
     * Assigned in onCreate, so it must not be read before the RecyclerView is set up there.
     */
    private lateinit var mLayoutManager: LinearLayoutManager

    private val DEFAULT_PAFE = 1
    private val DEFAULT_PAFE_SIZE = 20
    /**
     * Cleared when a reply holds fewer than DEFAULT_PAFE_SIZE records, for example 12, and
     * onLoadMore then stops requesting further pages.
     */
    private var hasMore = true  //当前是否还有更多的数据

    private val request:ReachGoalRequest = NetworkManager.retrofit.create(ReachGoalRequest::class.java)
    /**
     * Starts at TYPE_3000 and is overwritten in onCreate from the FLAG_TYPE extra, with the same
     * value as the fallback.
     */
    private var type:Int = ReachGoalActivity.TYPE_3000
    private var pageNum = DEFAULT_PAFE
    /**
     * The adapter renders this exact list instance, so getRecord edits it in place and calls
     * notifyDataSetChanged rather than reassigning it.
     */
    private val recordList = mutableListOf<RecordRecordInfo>()
    private val recordAdapter = ReachGoalRecordAdapter(this,recordList)

    companion object {
        const val FLAG_TYPE = "flag_type"
        // Puts the competition type under FLAG_TYPE; callers should pass
        // ReachGoalActivity.TYPE_3000 or TYPE_8000, the only two values onCreate styles.
        fun startActivity(context: Context,type:Int) {
            val intent = SingleTopIntent(context, CompetitionResultActivity::class.java)
            intent.putExtra(FLAG_TYPE, type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reach_result)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        type = intent.getIntExtra(FLAG_TYPE,ReachGoalActivity.TYPE_3000)
        // Any other type value leaves the title and header background as the layout defines them.
        when(type) {
            ReachGoalActivity.TYPE_3000 -> {
                findViewById<TextView>(R.id.toolbarTitle).text = "3000步达标赛 参赛记录"
                findViewById<RelativeLayout>(R.id.topContainer).setBackgroundResource(R.drawable.shape_arc_rect_gradient_blue2)
            }
            ReachGoalActivity.TYPE_8000 -> {
                findViewById<TextView>(R.id.toolbarTitle).text = "8000步达标赛 参赛记录"
                findViewById<RelativeLayout>(R.id.topContainer).setBackgroundResource(R.drawable.shape_arc_rect_gradient_orange)
            }
        }
        initView()
        mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recordRecyclerView).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recordRecyclerView).adapter = recordAdapter
        //不获取焦点
        findViewById<RecyclerView>(R.id.recordRecyclerView).isFocusable = false
        // First load runs with pageNum at DEFAULT_PAFE, so the reply also fills the summary and
        // empty-state view.
        getRecord()
    }

    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(
            BallPulseFooter(this)
                .setSpinnerStyle(SpinnerStyle.Scale))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setPrimaryColorsId(R.color.colorPrimary, android.R.color.white) //设置主题颜色
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            // Refresh restores hasMore and page 1 so the reply replaces the list; the spinner
            // closes after a fixed 1000 ms, independent of when the reply arrives.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                hasMore = true
                pageNum = DEFAULT_PAFE
                getRecord()
                refreshLayout.finishRefresh(1000)
            }

            // With hasMore false no request is made, and the footer is simply closed.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if(hasMore) {
                    pageNum++
                    getRecord()
                }
                refreshLayout.finishLoadMore(1000)
            }
        })
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    private fun getRecord() {
        // The reply is read as the page it asked for, even if a refresh has moved pageNum since.
        val page = pageNum
        request.getCompetitionRecord(UserManager.authorization,type,page).enqueue(object : CustomCallback("ChampionRecord") {
            override fun onResponseSucceed(data: Any) {
                if(data is JSONObject) {
                    // Summary totals come only with the first page, so later pages never rewrite
                    // these header views.
                    if(page == DEFAULT_PAFE) {
                        val userRecordJson = data.getJSONObject("userrecord")
                        if (userRecordJson != null) {
                            val totalCoins = userRecordJson.optInt("totalcoins",0)
                            val attendNum = userRecordJson.optString("attendnum")
                            val highestStep = userRecordJson.optString("highteststeps")

                            findViewById<TextView>(R.id.totalCoin).text = totalCoins.toString()
                            findViewById<TextView>(R.id.signupCount).text = attendNum
                            findViewById<TextView>(R.id.reachCount).text = highestStep
                            findViewById<TextView>(R.id.maxCoin).text = userRecordJson.optInt("hightestcoins",0).toString()
                        }
                    }

                    // getJSONObject throws when the key is absent, which ends this callback before
                    // the list or empty-state view changes.
                    val userDailyRecord = data.getJSONObject("userdailyrecord")
                    if(page == DEFAULT_PAFE) {
                        recordList.clear()
                    }
                    // The empty-state view is hidden first and shown again only when page 1 yields
                    // no records or no records array.
                    findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.GONE
                    val recordListJson = userDailyRecord.optJSONArray("records")
                    DebugLog.d("CompetitionResultActivity","recordListJson-->"+recordListJson)
                    val records = mutableListOf<RecordRecordInfo>()
                    if(recordListJson != null) {
                        for (i in 0 until recordListJson.length()) {
                            val json = recordListJson.getJSONObject(i).toString()
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into a RecordRecordInfo.
                            records.add(Gson().fromJson(json, RecordRecordInfo::class.java))
                        }
                        if(records.size == 0 && page == DEFAULT_PAFE) {
                            findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.VISIBLE
                        }
                        recordList.addAll(records)
                        recordAdapter.notifyDataSetChanged()
                    } else {
                        if(page == DEFAULT_PAFE) {
                            findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.VISIBLE
                        }
                    }
                    // A full page of 20 keeps loading enabled; a short page or a missing array,
                    // leaving records empty, turns it off.
                    hasMore = records.size >= DEFAULT_PAFE_SIZE
                }

            }
        })
    }

}
