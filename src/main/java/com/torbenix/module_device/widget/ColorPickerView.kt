/*
 * Draws a sweep gradient of hues with a white-to-transparent radial gradient over it, so colours
 * fade toward white at the centre, plus a ring marking the current HSV value. A touch turns the
 * finger's offset from the centre into hue (angle) and saturation (distance over radius), always
 * at full value. The listener hears only on ACTION_UP. setColor fills the same array, moving the
 * marker without calling the listener.
 */
package com.torbenix.module_device.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * Colour wheel (hue round the circle, saturation from the centre out): a touch picks the colour
 * under the finger and reports it; [setColor] moves the marker to a colour.
 */
class ColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnColorPickerChangerListener {
        fun onColorPickerChanger(color: Int, red: Int, green: Int, blue: Int)
    }

    private var listener: OnColorPickerChangerListener? = null
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val centrePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = Color.WHITE }
    /**
     * Shared by touch, setColor and onDraw: hue in degrees, saturation from 0 to 1, then value.
     */
    private val hsv = floatArrayOf(0f, 0f, 1f)

    fun setOnColorPickerChangerListener(listener: OnColorPickerChangerListener) {
        this.listener = listener
    }

    fun setColor(color: Int) {
        Color.colorToHSV(color, hsv)
        invalidate()
    }

    private val radius get() = min(width, height) / 2f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The stops run hue 0, 300, 240 and so on back to 0. SweepGradient turns clockwise on
        // screen, so hues increase counterclockwise, matching the negated angles in onDraw and
        // onTouchEvent.
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf((360f - it * 60f) % 360f, 1f, 1f)) }
        wheelPaint.shader = SweepGradient(w / 2f, h / 2f, hues, null)
        centrePaint.shader = RadialGradient(w / 2f, h / 2f, min(w, h) / 2f, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, radius, wheelPaint)
        canvas.drawCircle(cx, cy, radius, centrePaint)
        val angle = Math.toRadians(-hsv[0].toDouble())
        // Example: hue 90 at saturation 0.5 puts the marker half a radius straight above the
        // centre, since sin(-90°) is -1 and screen y grows downward.
        val r = hsv[1] * radius
        canvas.drawCircle(cx + (r * cos(angle)).toFloat(), cy + (r * sin(angle)).toFloat(), 12f, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (radius == 0f) return false
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        // A touch straight above the centre gives atan2 of -90°, which becomes (90 + 360) % 360 =
        // 90.
        hsv[0] = ((-Math.toDegrees(atan2(dy, dx).toDouble()) + 360) % 360).toFloat()
        // Touches outside the wheel clamp to full saturation instead of being ignored.
        hsv[1] = (hypot(dx, dy) / radius).coerceIn(0f, 1f)
        hsv[2] = 1f
        invalidate()
        if (event.action == MotionEvent.ACTION_UP) {
            val color = Color.HSVToColor(hsv)
            listener?.onColorPickerChanger(color, Color.red(color), Color.green(color), Color.blue(color))
        }
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }
}
