/*
 * Shows the current user's withdrawal history. The screen sets up its toolbar and an empty list,
 * then asks the withdraw service for the history using the user's authorization. When the reply
 * arrives, each JSON entry becomes a WithdrawRecordData appended to the list the adapter already
 * holds, and the adapter is told to redraw. The same reply decides whether the list or the
 * empty-state image and text are visible.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.WithdrawRequest

import kotlinx.android.synthetic.main.activity_withdraw_record.*

import org.json.JSONArray

class WithdrawRecordActivity : BaseActivity() {

    /**
     * The adapter reads this same list object, so the reply handler must append to it and then
     * notify the adapter, never replace it.
     */
    private val withdrawRecordList = mutableListOf<WithdrawRecordData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)

        setSupportActionBar(toolbar)
        val supportBar = supportActionBar
        if (supportBar != null) {
            supportBar.setDisplayShowTitleEnabled(false)
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "提现记录"

        // init recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = WithdrawRecordAdapter(withdrawRecordList)
        val request =
            NetworkManager.retrofit.create(WithdrawRequest::class.java)
        request.getWithdrawHistory(UserManager.authorization)
            .enqueue(object : CustomCallback("withdrawHistory") {
                override fun onResponseSucceed(data: Any) {
                    // A payload that is not a JSONArray yields null here; then nothing below runs,
                    // no rows are added and the view visibility is left unchanged.
                    val jsonArray = data as? JSONArray
                    val count = jsonArray?.length() ?: 0
                    if (jsonArray != null) {
                        for (i in 0 until count) {
                            val date = jsonArray.getJSONObject(i).optString("createdatetime")
                            val cash = jsonArray.getJSONObject(i).optString("cash")
                            val status = jsonArray.getJSONObject(i).optString("status")
                            // Only init and pass get their own labels; any other status, including
                            // a missing field, falls back to the unknown label.
                            val statusChinese: String = when (status) {
                                "init" -> {
                                    "审核中"
                                }
                                "pass" -> {
                                    "提现成功"
                                }
                                else -> {
                                    "未知"
                                }
                            }
                            // Every row gets the same fixed title, and a leading plus is added to
                            // the cash, so a cash of 12.5 shows as +12.5.
                            withdrawRecordList.add(WithdrawRecordData("微信提现", date, "+$cash", statusChinese))
                        }

                        // With at least one row the list shows and the empty-state views hide; an
                        // empty array does the reverse.
                        if (withdrawRecordList.size > 0) {
                            noRecordImageView.visibility = View.GONE
                            noRecordTextView.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        } else {
                            noRecordImageView.visibility = View.VISIBLE
                            noRecordTextView.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                        (recyclerView.adapter as WithdrawRecordAdapter).notifyDataSetChanged()
                    }
                }
            })
    }
}
