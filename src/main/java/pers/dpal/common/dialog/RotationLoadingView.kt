/*
 * Draws an open ring, three quarters of a circle in the accent colour, and spins it by animating
 * the whole view's rotation. Because of that, onDraw never changes over time. The animator is kept
 * in a field so that a new start, or detaching from the window, can cancel the one already
 * running.
 */
package pers.dpal.common.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * Loading mark: an open ring that turns once a second after [startRotationAnimation], until the
 * view leaves the window.
 */
class RotationLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = DensityUtil.dp2px(4f).toFloat()
        color = ContextCompat.getColor(context, R.color.widget_accent)
    }
    private val oval = RectF()
    /**
     * Null until the first start; every later start cancels the previous animator before making a
     * new one.
     */
    private var animator: ObjectAnimator? = null

    fun startRotationAnimation() {
        animator?.cancel()
        // Animates View.rotation by name, so the view turns about its centre; 0 to 360 degrees
        // over 1000 ms, linear and repeating forever, gives one even turn a second.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = DensityUtil.dp2px(40f)
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // Inset by the full stroke width, more than the half stroke that overhangs the oval, so
        // the round caps stay inside the bounds.
        val inset = paint.strokeWidth
        oval.set(inset, inset, width - inset, height - inset)
        // Sweeping 270 degrees clockwise from 3 o'clock leaves a quarter gap, which is what makes
        // the turning visible.
        canvas.drawArc(oval, 0f, 270f, false, paint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
