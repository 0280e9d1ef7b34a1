/*
 * Draws a horizontal progress bar whose only state is a percentage clamped to 0..100 by
 * setProgress, which also asks for a redraw. onDraw maps that percentage onto a line inset by the
 * head radius at both ends. It paints the track first, then the filled part over it, then a circle
 * at the fill's end, and the percentage text above that circle.
 */
package pers.dpal.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * Horizontal progress (0..100): a track, the filled part with a round head (the rocket) at its
 * end, and the percentage above the head.
 */
class RocketProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var progress = 0
    private val line = DensityUtil.dp2px(6f).toFloat()
    private val head = DensityUtil.dp2px(9f).toFloat()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = line
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.widget_track)
    }
    /**
     * Copying trackPaint carries over the anti-alias flag, stroke width and round cap, so only the
     * colour differs from the track.
     */
    private val progressPaint = Paint(trackPaint).apply {
        color = ContextCompat.getColor(context, R.color.widget_accent)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DensityUtil.dp2px(13f).toFloat()
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, R.color.widget_accent)
    }

    /** Values outside 0..100 are clamped. */
    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(DensityUtil.dp2px(280f), widthMeasureSpec),
            resolveSize(DensityUtil.dp2px(56f), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val start = head
        // Both ends are inset by the head radius so the circle stays inside the view at 0% and
        // 100%.
        val end = width - head
        val y = height - head - paddingBottom
        // For example, width 300 and head 27 give start 27 and end 273, so at 50% x = 27 + 246 ×
        // 0.5 = 150.
        val x = start + (end - start) * progress / 100f
        canvas.drawLine(start, y, end, y, trackPaint)
        canvas.drawLine(start, y, x, y, progressPaint)
        canvas.drawCircle(x, y, head, progressPaint)
        // The label's x is held at least two head radii from either edge, so the centred text does
        // not run past the view at the extremes. It is drawn 1.6 radii above the line.
        canvas.drawText("$progress%", x.coerceIn(head * 2, width - head * 2), y - head * 1.6f, textPaint)
    }
}
