// Stand-in for the Huawei Ads SDK's media view (com.huawei.hms.ads.nativead.MediaView): shows a
// native ad's placeholder picture at the content's aspect ratio.
package com.huawei.hms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var content: MediaContent? = null

    fun setMediaContent(mediaContent: MediaContent?) {
        content = mediaContent
        setBackgroundColor(mediaContent?.color ?: 0)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = content?.aspectRatio ?: 0f
        if (ratio > 0f && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
            setMeasuredDimension(width, (width / ratio).toInt())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
