/*
 * Shows the walk record page: a seven-day step line chart, today's calories, walking time and
 * distance, entry points to a health news page and to the morning and evening pages, and an
 * optional express ad. onViewCreated sets the chart's fixed style and click targets once. Each
 * time the page becomes visible, fragmentVisible refreshes it: it logs a page view, fills the
 * stats from WalkManager's count for today, rebuilds the chart from WalkManager.allSteps, and then
 * loads an ad. Chart points and x-axis labels share the date array from getBeforeSevenDay, so a
 * point's index and its label always refer to the same day.
 */
package com.synolix.walkingmoney.modules.walkrecord

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.WebViewActivity
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity
import com.synolix.walkingmoney.network.MorningEveningRequest
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.walk.WalkManager
import kotlinx.android.synthetic.main.fragment_walkrecord.*
import kotlinx.android.synthetic.main.fragment_walkrecord.view.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class WalkRecordFragment : Fragment() {

    /**
     * Set in onAttach and used later for resources, analytics, starting activities and ad loading.
     */
    private lateinit var activity: Activity
    private val morningEveningRequest = NetworkManager.getRetrofit().create(
        MorningEveningRequest::class.java)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must be an Activity, or this cast throws ClassCastException.
        activity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_walkrecord, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().lineChart.setDrawGridBackground(false)
        requireView().lineChart.setScaleEnabled(false)
        requireView().lineChart.setTouchEnabled(false) //点击事件
        requireView().lineChart.setPinchZoom(false)
        requireView().lineChart.description.isEnabled = false
        requireView().lineChart.legend.isEnabled = false
        requireView().lineChart.setDragEnabled(false)

        val leftAxis: YAxis = requireView().lineChart.getAxisLeft()
        //y轴自定义位置
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        // Asks for seven labels without forcing that exact count, so the chart may round the steps
        // between them.
        leftAxis.setLabelCount(7, false)
        // This zero minimum is also the baseline that the fill formatter below fills down to.
        leftAxis.axisMinimum = 0f // 设置Y轴的最小值为0
        leftAxis.setAxisLineColor(Color.WHITE) //设置下表左边的竖线颜色为白色
        leftAxis.textColor = Color.BLACK //设置文字颜色

        val rightAxis: YAxis = requireView().lineChart.axisRight
        rightAxis.isEnabled = false

        val xAxis: XAxis = requireView().lineChart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.gridColor = activity.resources.getColor(R.color.black_20)
        xAxis.gridLineWidth = CommonUtils.dp2px(0.45f)
        requireView().lineChart.getXAxis().setDrawGridLines(false)

        // The chart animates only once, when the view is created, and not on later data updates.
        requireView().lineChart.animateXY(1000, 1000)

        requireView().healthLayout.setOnClickListener {
            WebViewActivity.startActivity(activity, "https://news.ifeng.com/c/special/7uLj4F83Cqm", "全球疫情动态")
        }
        // The health entry is shown only when ads are enabled; otherwise it keeps the visibility
        // set in its layout.
        if (WPAdConfig.isAdEnabled()) {
            requireView().healthLayout.visibility = View.VISIBLE
        }

        requireView().morningLayout.setOnClickListener {
            MorningEveningActivity.startActivity(activity, MorningEveningActivity.FLAG_MORNING_EVENING_MORNING)
        }

        requireView().eveningLayout.setOnClickListener {
            MorningEveningActivity.startActivity(activity, MorningEveningActivity.FLAG_MORNING_EVENING_EVENING)
        }

    }

    override fun onResume() {
        super.onResume()

        Logger.i("WalkRecordFragment onResume() ")
        // A page that is resumed but not marked visible skips the refresh and the ad load;
        // setUserVisibleHint runs them when it becomes visible.
        if (userVisibleHint) {
            fragmentVisible()
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Without a view (not yet created or already destroyed) the next onResume refreshes instead.
        if (isVisibleToUser && view != null) {
            fragmentVisible()
        }
    }

    /**
     * Runs on every visibility change, so stats, chart and ad are reloaded each time and not
     * cached.
     */
    private fun fragmentVisible() {
        AppAnalytics.logEvent(activity, EVENT_ID, "PageView")

        setCurrentStepInfo(WalkManager.todaySteps)

        updateData()

        // The synthetic view lookup gives null when there is no view holding this id, so the ad
        // step is skipped.
        if (adContainer == null) {
            return
        }

        if (WPAdConfig.isAdEnabled()) {
            // Loading is asynchronous, so the callback checks adContainer again; if the view is
            // gone by then, the ad is destroyed and not shown.
            WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
                override fun onSucceed(ad: WPExpressAd) {
                    if (adContainer == null) {
                        ad.destroy()
                        return
                    }

                    AppAnalytics.logEvent(activity, EVENT_ID, "AdLoadSuccess")
                    // Clearing the container first keeps ads from piling up when the page is shown
                    // several times.
                    adContainer.removeAllViews()
                    ad.show(adContainer, object : WPExpressAdListener {
                        override fun onAdViewed() {
                            AppAnalytics.logEvent(activity, EVENT_ID, "AdViewed")
                        }

                        override fun onAdClicked() {
                            AppAnalytics.logEvent(activity, EVENT_ID, "AdClicked")
                        }

                        override fun onAdFailed(message: String) {
                            AppAnalytics.logEvent(activity, EVENT_ID, "AdFailed")
                        }

                    }, activity)
                }

                override fun onFailed(adPlacement: String, message: String) {
                    AppAnalytics.logEvent(activity, EVENT_ID, "AdLoadFailed")
                }

            }, activity)
        }
    }

    /**
     * Builds seven entries with x from 0 to 6, oldest day first, and reads each day's steps by its
     * date key.
     */
    private fun updateData() {

        val allSteps = WalkManager.allSteps

        val yVals1: ArrayList<Entry> = ArrayList()
        var index = 0f
        val beforeSevenDay = getBeforeSevenDay()
        for (key in beforeSevenDay) {
            // A day with no recorded steps is drawn as 0, so the line always has seven points.
            val y = allSteps[key]?.toFloat() ?: 0f
            yVals1.add(Entry(index, y))
            ++index
        }

        requireView().lineChart.getXAxis().setValueFormatter(object : IndexAxisValueFormatter() {

            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Splitting only on the first dash turns a "yyyy-MM-dd" key into the year and
                // "MM-dd", so the label shows month and day.
                val array = beforeSevenDay[value.toInt()]?.split(Pattern.compile("-"), 2)
                if (array != null) {
                    return array[1]
                }

                return value.toString()
            }

        })

        // Y-axis labels drop the fraction, so a value of 1250.7 shows as "1250".
        requireView().lineChart.getAxisLeft().setValueFormatter(object : IndexAxisValueFormatter() {

            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                return value.toInt().toString()
            }

        })

        var set1: LineDataSet?
        if (requireView().lineChart.data != null && requireView().lineChart.data.dataSetCount > 0) {
            set1 = requireView().lineChart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(yVals1)
            requireView().lineChart.data.notifyDataChanged()
            requireView().lineChart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(yVals1, "DataSet")
            set1.setDrawHorizontalHighlightIndicator(false)
            set1.setCircleColor(0xfff53820.toInt())
            set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            set1.color = 0xfff53820.toInt() //折线颜色
            set1.circleRadius = CommonUtils.dp2px(1f) //圆半径
            set1.lineWidth = CommonUtils.dp2px(0f) //折线的宽度
            set1.highLightColor = 0x4c00b7fc
            set1.setDrawFilled(true) //是否填充颜色
            set1.fillDrawable = resources.getDrawable(R.drawable.fade_blue) //背景

            set1.fillDrawable = ContextCompat.getDrawable(activity, R.drawable.fade_blue)
            // The fill runs from the line down to the left axis minimum, which is 0.
            set1.fillFormatter = object : IFillFormatter {
                override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float {
                    return requireView().lineChart.axisLeft.axisMinimum
                }

            }

            // Point values are shown as whole step counts.
            set1.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            })

            // create a data object with the dataset
            val data = LineData(set1)
            data.setValueTextSize(9f)

            // set data
            requireView().lineChart.data = data
        }

        // Replaced on every update; a selected point puts that day's step count into the stat text
        // views.
        requireView().lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                setCurrentStepInfo(e?.y?.toInt() ?: 0)
            }

            override fun onNothingSelected() {

            }

        })

        requireView().lineChart.invalidate()
    }

    /**
     * Slot 6 holds today and slot 0 holds six days ago: for i = 0 the date goes to index 6, and
     * for i = 6 it goes to index 0. Each pass starts again from the current time.
     */
    private fun getBeforeSevenDay(): Array<String?> {
        val beforeSevenDay = arrayOfNulls<String>(7)
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        for (i in 0..6) {
            val cal = Calendar.getInstance()
            cal.add(Calendar.DATE, -i)
            val dateBefore = df.format(cal.time)
            beforeSevenDay[6 - i] = dateBefore
        }
        return beforeSevenDay
    }

    /**
     * Calorie, time and distance all come from the same step count, so the three views always
     * match one day or one selected point.
     */
    private fun setCurrentStepInfo(step: Int) {

        // Formats with two decimals in the default locale, so the decimal separator follows the
        // device settings.
        val calorie = String.format("%.2f", CommonUtils.getCalorieByStep(step))
        requireView().calorieTextView.text = calorie

        val (hours, minutes, seconds) = CommonUtils.getTimeByStep(step)
        // Each part has two digits, e.g. 1 h 5 min 30 s shows as "01:05:30".
        var hoursStr = String.format("%02d", hours)
        var minutesStr = String.format("%02d", minutes)
        var secondsStr = String.format("%02d", seconds)
        val time = "$hoursStr:$minutesStr:$secondsStr"
        requireView().hourTextView.text = time

        val distance = String.format("%.2f", CommonUtils.getDistanceByStep(step))
        requireView().kilometreTextView.text = distance
    }

    companion object {
        /**
         * Shared event id for every analytics event on this page, with the action name passed
         * separately.
         */
        const val EVENT_ID = "RecordAd"
    }

}
