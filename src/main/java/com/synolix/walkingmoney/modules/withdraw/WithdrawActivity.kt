package com.synolix.walkingmoney.modules.withdraw

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.WithdrawRequest
import org.json.JSONArray
import org.json.JSONObject
import org.xxtea.XXTEA

/**
 * 提现：当前金币与余额，服务器给出的提现档位（三列），选中一档后提交，提现记录入口
 */
class WithdrawActivity : BaseActivity() {

    private val request = NetworkManager.retrofit.create(WithdrawRequest::class.java)
    private val withdrawDataList = mutableListOf<WithdrawData>()
    private lateinit var adapter: WithdrawAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = "提现"
        findViewById<View>(R.id.withdrawRecordTextView).setOnClickListener {
            startActivity(SingleTopIntent(this, WithdrawRecordActivity::class.java))
        }

        // 列表左右各留 16dp，格子宽度为列表宽度的三分之一
        adapter = WithdrawAdapter(withdrawDataList, CommonUtils.getScreenWidth() - CommonUtils.dp2px(32f).toInt())
        // Single choice: the tapped cell becomes the only selected one and every other cell is
        // cleared.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int, itemView: View) {
                withdrawDataList.forEachIndexed { index, data -> data.isSelected = index == position }
                adapter.notifyDataSetChanged()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter

        findViewById<View>(R.id.withdrawButton).setOnClickListener { withdraw() }
        refreshCoins()
        loadWithdrawList()
    }

    private fun refreshCoins() {
        findViewById<TextView>(R.id.coinsTextView).text = "我的金币：${UserManager.coins}"
        findViewById<TextView>(R.id.moneyTextView).text = "约${UserManager.getMoney()}元"
    }

    /**
     * 档位由服务器按当前金币、新人与打卡提现状态给出是否可选；重新加载时清掉原来的选择
     */
    private fun loadWithdrawList() {
        request.getWithdrawList(UserManager.authorization).enqueue(object : CustomCallback("getWithdrawList") {
            override fun onResponseSucceed(data: Any) {
                // A reply that is not an array leaves the current list and selection as they are.
                // This includes the empty string CustomCallback passes when there is no data.
                val jsonArray = data as? JSONArray ?: return
                withdrawDataList.clear()
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    // optInt and optString default to 0 and empty text, so a missing neweronly or
                    // enablestatus reads as false. Every item starts unselected.
                    withdrawDataList.add(WithdrawData(
                        item.optInt("id"),
                        item.optString("goldexplain"),
                        item.optInt("checkwithdrawstatus"),
                        item.optString("cash") + "元",
                        item.optInt("coins"),
                        item.optInt("neweronly") == 1,
                        item.optInt("enablestatus") == 1,
                        false
                    ))
                }
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun withdraw() {
        val selected = withdrawDataList.firstOrNull { it.isSelected }
        if (selected == null) {
            showToast(this, "请选择提现金额")
            return
        }
        // The timestamp is in seconds, e.g. 1234567890 ms gives 1234567.
        val params = "configid=${selected.withDrawId}&device_id=${NetworkManager.deviceId}&timestamp=${System.currentTimeMillis() / 1000}"
        // The plain parameter string is never sent. Only its XXTEA ciphertext, in Base64, goes out
        // as sign.
        val sign = XXTEA.encryptToBase64String(params, "YOUR_XXTEA_KEY")
        request.withdrawSign(UserManager.authorization, sign).enqueue(object : CustomCallback("withdrawSign") {
            override fun onResponseSucceed(data: Any) {
                // Takes coins from the reply when it is an object with a coins field. Otherwise
                // the tier's cost is subtracted locally, e.g. 5000 - 3000 = 2000.
                UserManager.coins = (data as? JSONObject)?.optInt("coins", UserManager.coins - selected.coinsCost)
                    ?: UserManager.coins - selected.coinsCost
                showToast(this@WithdrawActivity, "提现申请已提交，请等待审核")
                refreshCoins()
                // Reloading lets tier availability follow the new balance, and it also clears the
                // selection.
                loadWithdrawList()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                showToast(this@WithdrawActivity, msg)
            }
        })
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(SingleTopIntent(context, WithdrawActivity::class.java))
        }
    }
}
