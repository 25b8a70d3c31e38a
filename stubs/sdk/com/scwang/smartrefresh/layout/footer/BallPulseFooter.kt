// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.BallPulseFooter): a
// footer drawing three balls, the middle one enlarged while loading.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class BallPulseFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), RefreshFooter {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var loading = false
    private var style: SpinnerStyle = SpinnerStyle.Scale

    init {
        paint.color = Color.GRAY
        minimumHeight = dp(48f).toInt()
    }

    fun setSpinnerStyle(style: SpinnerStyle): BallPulseFooter {
        // Only stored; the footer stays 48 dp tall, unlike the library's Scale, which stretches it
        // with the pull.
        this.style = style
        return this
    }

    override fun getView(): View = this

    /** The second colour, if given, colours the balls (the first is the background). */
    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) setBackgroundColor(colors[0])
        if (colors.size > 1) paint.color = colors[1]
        invalidate()
    }

    override fun onStateChanged(state: RefreshState) {
        loading = state == RefreshState.Loading
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), minimumHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = dp(4f)
        val gap = dp(14f)
        val cx = width / 2f
        val cy = height / 2f
        for (i in -1..1) {
            val r = if (loading && i == 0) radius * 1.5f else radius
            canvas.drawCircle(cx + i * gap, cy, r, paint)
        }
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
