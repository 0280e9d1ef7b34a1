package pers.dpal.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * Delay dial. Dragging round the dial sets a time: one turn is 60 minutes (6 degrees a minute,
 * 1 degree 10 seconds), and turns add up to at most 24 hours. While dragging it reports the time
 * through [onTouchListener.OnMoveListener], on release the total seconds through
 * [onTouchListener.OnUpListener]. A countdown draws itself back with [setAngleing].
 */
class ClockSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface onTouchListener {
        fun OnUpListener(totalSecond: Int)
        fun OnMoveListener(hour: Int, minute: Int, second: Int)
    }

    private val maxAngle = 360.0 * 24
    private var angle = 0.0
    private var lastTouchAngle = 0.0
    private var touchable = true
    private var listener: onTouchListener? = null

    private val stroke = DensityUtil.dp2px(10f).toFloat()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = ContextCompat.getColor(context, R.color.widget_track)
    }
    private val progressPaint = Paint(trackPaint).apply {
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.widget_accent)
    }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.widget_accent)
    }
    private val oval = RectF()

    fun setListener(listener: onTouchListener) {
        this.listener = listener
    }

    /** Sets the dial to [angle] degrees (6 a minute). */
    fun setAngleing(angle: Double) {
        this.angle = angle.coerceIn(0.0, maxAngle)
        invalidate()
    }

    /** Turns the dial back to zero. */
    fun makeHourMinute() {
        setAngleing(0.0)
    }

    /** true lets the user drag the dial; false locks it (while a delay is being sent or runs). */
    fun setProhibitonTouchEvent(touchable: Boolean) {
        this.touchable = touchable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = DensityUtil.dp2px(240f)
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f - stroke
        val cx = width / 2f
        val cy = height / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawCircle(cx, cy, radius, trackPaint)
        // Whole turns fill the ring; the rest of a turn is the arc from 12 o'clock.
        val sweep = if (angle > 0 && angle % 360 == 0.0) 360.0 else angle % 360
        if (angle >= 360) {
            progressPaint.alpha = 110
            canvas.drawCircle(cx, cy, radius, progressPaint)
            progressPaint.alpha = 255
        }
        canvas.drawArc(oval, -90f, sweep.toFloat(), false, progressPaint)
        val rad = Math.toRadians(sweep - 90)
        canvas.drawCircle(cx + radius * cos(rad).toFloat(), cy + radius * sin(rad).toFloat(), stroke, knobPaint)
    }

    /** Angle of the touch point, clockwise from 12 o'clock, in 0..360. */
    private fun touchAngle(event: MotionEvent): Double {
        val deg = Math.toDegrees(atan2((event.y - height / 2f).toDouble(), (event.x - width / 2f).toDouble())) + 90
        return if (deg < 0) deg + 360 else deg
    }

    private fun totalSecond() = (angle * 10).toInt()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchable) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                lastTouchAngle = touchAngle(event)
            }
            MotionEvent.ACTION_MOVE -> {
                val now = touchAngle(event)
                var delta = now - lastTouchAngle
                // Crossing 12 o'clock jumps by about 360 degrees; take the short way round.
                if (delta > 180) delta -= 360 else if (delta < -180) delta += 360
                lastTouchAngle = now
                setAngleing(angle + delta)
                val total = totalSecond()
                listener?.OnMoveListener(total / 3600, total % 3600 / 60, total % 60)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.OnUpListener(totalSecond())
            }
        }
        return true
    }
}
