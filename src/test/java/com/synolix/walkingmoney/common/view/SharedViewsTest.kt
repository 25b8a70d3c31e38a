package com.synolix.walkingmoney.common.view

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharedViewsTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()

    private fun layout(view: View, size: Int) {
        // EXACTLY on both axes forces a size-by-size square whatever the view asks for.
        val spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, size, size)
    }

    @Test
    fun theRollingLineGoesOnAfterARelayoutAndStopsWhenCancelled() {
        val roll = RollPlayTextView(context)
        // The roll view needs a child carrying this id, taken from the walkwhole R class.
        roll.addView(TextView(context).apply { id = com.synolix.walkwhole.R.id.textView })
        // The animator is private, so it is read by reflection; each read gives the one in use at
        // that moment.
        val animator = RollPlayTextView::class.java.getDeclaredField("animator").apply { isAccessible = true }
        layout(roll, 100)
        roll.startRollPlay()
        val first = animator.get(roll) as ValueAnimator

        // Laying out at a new size leaves a different animator in the field, and that one must
        // already be running.
        layout(roll, 200)
        val second = animator.get(roll) as ValueAnimator
        assertTrue(second.isStarted)

        // Cancelling must stop the earlier animator as well as the current one.
        roll.cancelRollPlay()
        assertFalse(first.isStarted)
        assertFalse(second.isStarted)
    }

    @Test
    fun roundAndCircleImagesAreDrawnInsideThePadding() {
        fun render(mode: Int): Bitmap {
            val view = RoundImageView(context)
            view.currentMode = mode
            // With radius 0 the round mode cuts no corners, so (30, 30), just inside the padding,
            // stays red.
            view.currentRadius = 0
            view.setPadding(20, 20, 20, 20)
            // The source is solid red, so every red pixel comes from the image and every
            // transparent one was clipped.
            view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
            layout(view, 100)
            return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        // the content area is 20..80 on both axes
        assertEquals(Color.RED, render(RoundImageView.MODE_ROUND).getPixel(30, 30))
        val circle = render(RoundImageView.MODE_CIRCLE)
        assertEquals(Color.RED, circle.getPixel(50, 50))
        // The circle sits in the 60-pixel content area, centre (50, 50), radius 30; (75, 75) is
        // about 35 from the centre, inside the padding box but outside the circle, so it stays
        // transparent.
        assertEquals(0, circle.getPixel(75, 75))
    }
}
