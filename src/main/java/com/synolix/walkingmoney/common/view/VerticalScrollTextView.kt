package com.synolix.walkingmoney.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 竖直滚动的文字：一行停留 textStillTime 后，从下往上换成列表里的下一行，循环播放
 */
class VerticalScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(context, attrs), ViewSwitcher.ViewFactory {

    private var textSize = 14f
    private var textPadding = 0
    private var textColor = Color.BLACK
    private var textStillTime = 3000L
    private val textList = mutableListOf<String>()
    /**
     * Starts at -1 so the first tick shows index 0: (-1 + 1) % size = 0.
     */
    private var currentIndex = -1

    private val scrollRunnable = object : Runnable {
        override fun run() {
            if (textList.isNotEmpty()) {
                // Wraps around: with 3 lines the indices go 0, 1, 2, 0, 1...
                currentIndex = (currentIndex + 1) % textList.size
                setText(textList[currentIndex])
            }
            // Reposts itself even while the list is empty, so a list set later starts showing
            // without another startAutoScroll; only removeCallbacks ends the loop.
            postDelayed(this, textStillTime)
        }
    }

    /**
     * 进出动画的时长（毫秒）
     */
    fun setAnimTime(animDuration: Long) {
        // Enters from one full height below and leaves to one full height above, giving an upward
        // scroll.
        inAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = animDuration }
        outAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        ).apply { duration = animDuration }
    }

    /**
     * 文字大小（sp）、内边距（px）和颜色资源
     */
    fun setTextStyle(textSize: Float, padding: Int, @ColorRes textColor: Int) {
        this.textSize = textSize
        this.textPadding = padding
        this.textColor = ContextCompat.getColor(context, textColor)
        // setFactory adds the two children, and ViewSwitcher allows no more than two, so a second
        // call would fail; existing children are restyled instead.
        if (childCount == 0) {
            setFactory(this)
        } else {
            for (i in 0 until childCount) {
                // The cast holds because makeView is the only source of children here.
                applyStyle(getChildAt(i) as TextView)
            }
        }
    }

    fun setTextStillTime(time: Long) {
        // Takes effect from the next post; a delay already posted keeps the old value.
        textStillTime = time
    }

    fun setTextList(list: List<String>) {
        textList.clear()
        textList.addAll(list)
        // The next tick starts from the first line of the new list.
        currentIndex = -1
    }

    fun startAutoScroll() {
        if (childCount == 0) {
            setFactory(this)
        }
        // Removed first, so repeated starts never queue parallel loops that would switch lines
        // faster.
        removeCallbacks(scrollRunnable)
        post(scrollRunnable)
    }

    fun stopAutoScroll() {
        removeCallbacks(scrollRunnable)
    }

    override fun makeView(): View {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.maxLines = 1
        applyStyle(textView)
        return textView
    }

    private fun applyStyle(textView: TextView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        textView.setPadding(textPadding, textPadding, textPadding, textPadding)
        textView.setTextColor(textColor)
    }

    override fun onDetachedFromWindow() {
        // Stops the self-reposting runnable once the view leaves the window.
        stopAutoScroll()
        super.onDetachedFromWindow()
    }
}
