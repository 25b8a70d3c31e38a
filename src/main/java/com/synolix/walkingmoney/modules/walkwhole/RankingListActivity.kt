/*
 * Shows the step ranking screen. On every resume it sends today's step count with the user's
 * authorization, decodes the reply into a RankingListResponse and passes it to the
 * RankingListAdapter. That adapter is attached in onCreate to the RecyclerView that displays the
 * list. The screen also shows the stored coin count and sends taps to the rule dialog, back
 * navigation or the withdraw screen.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.withdraw.WithdrawActivity
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.walk.WalkManager

class RankingListActivity : BaseActivity(), View.OnClickListener {
    private val rankingRequest = NetworkManager.retrofit.create(RankingRequest::class.java)
    /**
     * Created once for the activity's lifetime, so every refresh feeds this same adapter instance.
     */
    private val rankingListAdapter = RankingListAdapter(this)

    companion object {
        fun startActivity(context: Context) {
            val intent = SingleTopIntent(context, RankingListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_list)
        findViewById<TextView>(R.id.withdrawTextView).setOnClickListener(this)
        findViewById<View>(R.id.viewRuLe).setOnClickListener(this)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rankinglistRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rankinglistRecyclerView).adapter = rankingListAdapter
        findViewById<RecyclerView>(R.id.rankinglistRecyclerView).isFocusable = false
    }

    private fun rankinglist() {
        // Reads WalkManager.todaySteps at call time, so each request carries the steps counted up
        // to that moment.
        rankingRequest.rankinglist(UserManager.authorization, WalkManager.todaySteps).enqueue(object : CustomCallback("rankinglist") {
            override fun onResponseSucceed(data: Any) {
                // The callback delivers untyped data, so its string form is parsed again as JSON
                // into the typed response.
                val rankingListResponse = Gson().fromJson<RankingListResponse>(data.toString(), RankingListResponse::class.java)

                // The list is shown only after a successful response; this method changes nothing
                // otherwise.
                findViewById<RecyclerView>(R.id.rankinglistRecyclerView).visibility = View.VISIBLE
                rankingListAdapter.refreshData(rankingListResponse)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation, so coming back from another screen reloads
        // the ranking.
        rankinglist()

        // Taken from UserManager rather than the ranking response, so this shows whatever coin
        // count was last stored there.
        findViewById<TextView>(R.id.currentCoinsTextView).text = "${UserManager.coins}个"
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this)
                .init()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.synolix.walkwhole.R.id.viewRuLe -> {
                RankingRuleAlert(this).show()
            }
            com.synolix.walkwhole.R.id.backBtn -> {
                finish()
            }

            com.synolix.walkwhole.R.id.withdrawTextView -> {
                startActivity(SingleTopIntent(this, WithdrawActivity::class.java))
                // Logged under the HomeFragment/GetMoneyClicked names even though the tap comes
                // from this screen.
                AppAnalytics.logEvent(this, "HomeFragment", "GetMoneyClicked")
            }
        }
    }
}
