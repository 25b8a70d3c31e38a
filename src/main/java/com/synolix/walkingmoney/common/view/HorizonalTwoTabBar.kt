/*
 * Two-tab selector bar that inflates its layout into itself, marks the first tab selected and
 * sends both tab clicks to onClick. A click on the tab that is not current goes through
 * setTabClick, which flips the selected state of the two TextViews and records the choice in
 * currentChooseTab, and then notifies the MultBarClickListener. Clicking the tab that is already
 * current does nothing. Callers set the labels once with initData, can switch tabs from outside
 * with setTabClick without notifying the listener, and can toggle a badge image beside each tab.
 */
package com.synolix.walkingmoney.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.synolix.walkingmoney.R

class HorizonalTwoTabBar : LinearLayout, View.OnClickListener {
    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : this(context, attrs) {
    }

    //默认显示的tab
    var currentChooseTab = MultChooseTab.BAR_ONE
        private set
    //数据是否是被初始化了；就是tab显示的文字
    private var inited = false;
    /**
     * Only one listener is held, and setBarClickListener replaces any earlier one; with none set,
     * a click still switches tabs but notifies no one.
     */
    private var listener: MultBarClickListener? = null;
    /**
     * 选项卡
     */
    interface MultChooseTab {
        companion object {
            //第一个tab生效
            const val BAR_ONE = 1001
            const val BAR_TWO = 1002
            const val BAR_THREE = 1003
            const val BAR_FOUR = 1004
        }
    }

    protected lateinit var layoutInflater: LayoutInflater;

    private fun init(context: Context?, attrs: AttributeSet?) {
        layoutInflater = LayoutInflater.from(context)
        // The layout is attached as children of this bar, so findViewById below finds the tabs;
        // the selected flags set next match the BAR_ONE default of currentChooseTab.
        layoutInflater.inflate(R.layout.widget_horizonal_two_tab_choose_bar, this);
        findViewById<TextView>(R.id.tabOne).isSelected = true;
        findViewById<TextView>(R.id.tabTwo).isSelected = false;

        findViewById<TextView>(R.id.tabOne).setOnClickListener(this);
        findViewById<TextView>(R.id.tabTwo).setOnClickListener(this);
    }

    //初始化数据
    public fun initData(tab1: String?, tab2: String?) {
        // Labels are applied only on the first call; later calls return at once, even with
        // different text.
        if (inited) {
            return;
        }
        findViewById<TextView>(R.id.tabOne).text = tab1;
        findViewById<TextView>(R.id.tabTwo).text = tab2;
        inited = true;
    }

    override fun onClick(v: View) {
        when (v.id) {
            findViewById<TextView>(R.id.tabOne).id -> {
                if (currentChooseTab != MultChooseTab.BAR_ONE) {
                    setTabClick(MultChooseTab.BAR_ONE);
                    listener?.onMultBarClick(MultChooseTab.BAR_ONE);
                }
            }
            findViewById<TextView>(R.id.tabTwo).id -> {
                if (currentChooseTab != MultChooseTab.BAR_TWO) {
                    setTabClick(MultChooseTab.BAR_TWO);
                    listener?.onMultBarClick(MultChooseTab.BAR_TWO);
                }
            }
        }
    }

    //供外面调用用来控制tab选项
    public fun setTabClick(index: Int) {
        // Any index other than BAR_ONE selects the second tab, so BAR_THREE or 0 both end with
        // currentChooseTab = BAR_TWO. This never calls the listener, and it runs even when that
        // tab is already chosen.
        if (index == MultChooseTab.BAR_ONE) {
            findViewById<TextView>(R.id.tabOne).isSelected = true;
            findViewById<TextView>(R.id.tabTwo).isSelected = false;
            currentChooseTab = MultChooseTab.BAR_ONE;
        } else {
            findViewById<TextView>(R.id.tabOne).isSelected = false;
            findViewById<TextView>(R.id.tabTwo).isSelected = true;
            currentChooseTab = MultChooseTab.BAR_TWO;
        }
    }

    interface MultBarClickListener {
        fun onMultBarClick(chooseTab: Int);
    }

    public fun setBarClickListener(listener: MultBarClickListener) {
        this.listener = listener;
    }


    /**
     * 设置是否显示红点图标
     */
    fun setLeftSignState(show: Boolean) {
        if (show) {
            // GONE rather than INVISIBLE, so a hidden badge gives up its layout space.
            findViewById<ImageView>(R.id.leftNoSign).visibility = View.VISIBLE;
        } else {
            findViewById<ImageView>(R.id.leftNoSign).visibility = View.GONE;
        }
    }

    /**
     * 设置是否显示right红点图标
     */
    fun setRightSignState(show: Boolean) {
        if (show) {
            findViewById<ImageView>(R.id.rightNoSign).visibility = View.VISIBLE;
        } else {
            findViewById<ImageView>(R.id.rightNoSign).visibility = View.GONE;
        }
    }

}
