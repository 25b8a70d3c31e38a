package com.synolix.walkingmoney.modules.walkwhole

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.scratchcard.GuaguakaActivity
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.TaskRequest

/**
 * 赚钱页：每日签到奖励表（已签天数打勾，其余显示金币），以及集手机碎片、步数排行榜、刮刮卡入口
 */
class EarnTwoFragment : Fragment() {

    /**
     * Created once per fragment, so every request uses the same interface instance.
     */
    private val taskRequest = NetworkManager.retrofit.create(TaskRequest::class.java)
    /**
     * Kept for the fragment's lifetime rather than the view's, so a recreated view gets the last
     * loaded table back at once. It starts empty with 0 signed days.
     */
    private val signCoinsAdapter = SignCoinsAdapter(ArrayList(), 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_earn_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.signRecyclerView).apply {
            // Seven cells per row.
            layoutManager = GridLayoutManager(context, 7)
            isFocusable = false
            adapter = signCoinsAdapter
        }
        view.findViewById<View>(R.id.shoujiEntry).setOnClickListener { GetShoujiActivity.startActivity(it.context) }
        view.findViewById<View>(R.id.rankingEntry).setOnClickListener { RankingListActivity.startActivity(it.context) }
        view.findViewById<View>(R.id.guaguakaEntry).setOnClickListener { GuaguakaActivity.startActivity(it.context) }
    }

    /**
     * 每次回到本页都重新获取签到表，首页签到后这里随之更新
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume. NetworkManager's callback executor delivers the reply on the main
        // thread, so views can be touched directly.
        taskRequest.checkSignList(UserManager.getAuthorization()).enqueue(object : CustomCallback("checkSignList") {
            override fun onResponseSucceed(data: Any) {
                // The reply may arrive after the view is gone. It is then dropped, and the adapter
                // is not updated either.
                val view = view ?: return
                // data is the JSONObject from CustomCallback. Its toString() gives JSON text
                // again, which Gson maps onto SignListResponse.
                val signListResponse = Gson().fromJson(data.toString(), SignListResponse::class.java)
                // The list and the signed-day count are both set before notifyDataSetChanged, so
                // cells bind with both.
                signCoinsAdapter.data = signListResponse.configlist
                signCoinsAdapter.checkdays = signListResponse.checkdays
                signCoinsAdapter.notifyDataSetChanged()
                view.findViewById<TextView>(R.id.checkDaysTextView).text = "已连续签到${signListResponse.checkdays}天"
            }
        })
    }
}
