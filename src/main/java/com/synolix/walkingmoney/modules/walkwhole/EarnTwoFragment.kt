package com.synolix.walkingmoney.modules.walkwhole

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.synolix.walkingmoney.R

/**
 * 赚钱页
 */
class EarnTwoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_earn_two, container, false)
    }
}
