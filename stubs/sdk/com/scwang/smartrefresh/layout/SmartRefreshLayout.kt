// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout
// that hosts one content view (the list); pulling down at its top starts a refresh and pulling up
// at its end starts a load-more, each reported to the listener; finishRefresh/finishLoadMore end
// them. Only the members the app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs), RefreshLayout {

    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var listener: OnMultiPurposeListener? = null
    private var primaryColors: IntArray? = null

    private var state = RefreshState.None
    /** Pull distance: positive shows the header, negative the footer. */
    private var offset = 0
    private var downY = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setRefreshHeader(header: RefreshHeader): RefreshLayout {
        this.header?.let { removeView(it.getView()) }
        this.header = header
        addView(header.getView())
        primaryColors?.let { header.setPrimaryColors(*it) }
        return this
    }

    fun setRefreshFooter(footer: RefreshFooter): RefreshLayout {
        this.footer?.let { removeView(it.getView()) }
        this.footer = footer
        addView(footer.getView())
        primaryColors?.let { footer.setPrimaryColors(*it) }
        return this
    }

    /** Colour resources: the first is the indicators' background, the second their foreground. */
    fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout {
        val colors = IntArray(primaryColorId.size) { ContextCompat.getColor(context, primaryColorId[it]) }
        primaryColors = colors
        header?.setPrimaryColors(*colors)
        footer?.setPrimaryColors(*colors)
        return this
    }

    fun setOnMultiPurposeListener(listener: OnMultiPurposeListener): RefreshLayout {
        this.listener = listener
        return this
    }

    override fun finishRefresh(delayed: Int) = finish(RefreshState.Refreshing, RefreshState.RefreshFinish, delayed)

    override fun finishLoadMore(delayed: Int) = finish(RefreshState.Loading, RefreshState.LoadFinish, delayed)

    /** After [delayed] ms, a [running] refresh or load-more that is still on reports [finished] and springs back. */
    private fun finish(running: RefreshState, finished: RefreshState, delayed: Int): RefreshLayout {
        postDelayed({
            if (state == running) {
                setState(finished)
                // The content jumps straight back, with none of the library's animation, so the
                // indicators see RefreshFinish or LoadFinish only for that instant before None.
                moveTo(0)
                setState(RefreshState.None)
            }
        }, delayed.toLong().coerceAtLeast(0))
        return this
    }

    private fun contentView(): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== header?.getView() && child !== footer?.getView()) return child
        }
        return null
    }

    private fun headerHeight() = header?.getView()?.measuredHeight ?: 0
    private fun footerHeight() = footer?.getView()?.measuredHeight ?: 0

    private fun setState(newState: RefreshState) {
        if (state == newState) return
        state = newState
        header?.onStateChanged(newState)
        footer?.onStateChanged(newState)
    }

    private fun moveTo(newOffset: Int) {
        if (offset != newOffset) {
            offset = newOffset
            requestLayout()
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val innerWidth = (width - paddingLeft - paddingRight).coerceAtLeast(0)
        val childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
        // Not told an exact height (wrap_content, or inside a scrolling parent): as tall as the content.
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            val content = contentView()
            val verticalPadding = paddingTop + paddingBottom
            val contentSpec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
                MeasureSpec.makeMeasureSpec((height - verticalPadding).coerceAtLeast(0), MeasureSpec.AT_MOST)
            else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            content?.measure(childWidthSpec, contentSpec)
            height = (content?.measuredHeight ?: 0) + verticalPadding
        }
        val innerHeight = (height - paddingTop - paddingBottom).coerceAtLeast(0)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === header?.getView() || child === footer?.getView()) {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            } else {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY))
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        val top = paddingTop + offset
        val right = r - l - paddingRight
        val bottom = b - t - paddingBottom + offset
        contentView()?.layout(left, top, right, bottom)
        header?.getView()?.let { it.layout(left, top - it.measuredHeight, right, top) }
        footer?.getView()?.let { it.layout(left, bottom, right, bottom + it.measuredHeight) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> checkDragStart(ev.y)
        }
        return dragging
    }

    /** A drag starts only when idle, past the touch slop, and the content can't scroll that way. */
    private fun checkDragStart(y: Float) {
        if (dragging || state != RefreshState.None) return
        val dy = y - downY
        val content = contentView()
        if (dy > touchSlop && header != null && content?.canScrollVertically(-1) != true) {
            dragging = true
        } else if (dy < -touchSlop && footer != null && content?.canScrollVertically(1) != true) {
            dragging = true
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                dragging = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                checkDragStart(event.y)
                if (!dragging) return true
                // Half the finger's travel, up to twice the indicator's height.
                val pull = ((event.y - downY) / 2).toInt()
                if (pull > 0 && header != null) {
                    moveTo(pull.coerceAtMost(headerHeight() * 2))
                    setState(if (offset >= headerHeight()) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
                } else if (pull < 0 && footer != null) {
                    moveTo(pull.coerceAtLeast(-footerHeight() * 2))
                    setState(if (-offset >= footerHeight()) RefreshState.ReleaseToLoad else RefreshState.PullUpToLoad)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragging) return false
                dragging = false
                when (state) {
                    RefreshState.ReleaseToRefresh -> {
                        moveTo(headerHeight())
                        setState(RefreshState.Refreshing)
                        listener?.onRefresh(this)
                    }
                    RefreshState.ReleaseToLoad -> {
                        moveTo(-footerHeight())
                        setState(RefreshState.Loading)
                        listener?.onLoadMore(this)
                    }
                    else -> {
                        moveTo(0)
                        setState(RefreshState.None)
                    }
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
