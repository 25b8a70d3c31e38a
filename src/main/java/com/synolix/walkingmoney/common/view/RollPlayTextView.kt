/*
 * Scrolls the child TextView with id R.id.textView horizontally across the view in a 10 s linear
 * loop. It sets a new randomly numbered message at the start and on each repeat. The animator
 * exists only after the first onSizeChanged, so startRollPlay called before layout does nothing.
 */
package com.synolix.walkingmoney.common.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import com.synolix.walkwhole.R

import kotlin.random.Random

/**
 * 根据设置的text控件去滚动显示，每次结束自动切换下一条
 */
class RollPlayTextView : RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    //属性动画
    private var animator: ValueAnimator? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val textView = findViewById<TextView>(R.id.textView)
        // The animator of the old size is stopped; the new one runs on if the old one was started.
        val running = animator?.isStarted == true
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator?.addUpdateListener {
            val animatedFraction = it.animatedFraction
            // translationX runs from w to -w. With w = 400 and a fraction of 0.25 it is 200, so
            // the text enters from the right and leaves at the left.
            val trans = w - animatedFraction * 2 * w
            textView.translationX = trans
            textView.invalidate()
        }
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                updateText(textView)

            }

            override fun onAnimationRepeat(animation: Animator?) {
                updateText(textView)
            }
        })
        animator?.duration = 10000
        animator?.repeatMode = ValueAnimator.RESTART
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.interpolator = LinearInterpolator()
        // A size change rebuilds the animator for the new width but restarts it only if the old
        // one had been started, so a stopped scroller stays stopped.
        if (running) animator?.start()
    }

    fun startRollPlay() {
        animator?.start()
    }

    fun cancelRollPlay() {
        animator?.cancel()
    }


    //更新该条数据
    private fun updateText(textView: TextView) {
        // The upper bound of Random.nextInt is exclusive, so each number is between 111 and 998.
        textView.text =
            "恭喜:ID${Random.nextInt(111, 999)}**${Random.nextInt(111, 999)}等100位用户获得1000000金币"
    }
}
