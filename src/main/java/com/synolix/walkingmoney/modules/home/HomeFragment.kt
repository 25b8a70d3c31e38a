package com.synolix.walkingmoney.modules.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.walk.StepsRefreshedEvent
import com.synolix.walkingmoney.walk.WalkManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：当前金币、折合金额与今日步数
 */
class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshCoinsInfo()
        refreshSteps(WalkManager.getTodaySteps())
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        refreshCoinsInfo()
        refreshSteps(WalkManager.getTodaySteps())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepsRefreshed(event: StepsRefreshedEvent) {
        refreshSteps(event.steps)
    }

    fun refreshCoinsInfo() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.coinsTextView).text = UserManager.coins.toString()
        view.findViewById<TextView>(R.id.moneyTextView).text = "约${UserManager.getMoney()}元"
    }

    private fun refreshSteps(steps: Int) {
        view?.findViewById<TextView>(R.id.stepsTextView)?.text = steps.toString()
    }
}
