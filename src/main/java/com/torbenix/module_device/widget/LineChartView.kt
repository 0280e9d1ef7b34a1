/*
 * Turns the readings in TodayElectricityDate into (hour, energy) pairs sorted by hour. It then
 * draws axes, evenly spaced x labels, a polyline and a text for the last point. The x range and
 * label count come from the setters and are read at draw time; the y scale is the largest reading.
 * The axis setters do not invalidate, so they take effect on the next redraw, such as the one from
 * setLineData or clear.
 */
package com.torbenix.module_device.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.torbenix.module_device.entity.TodayElectricityDate
import java.util.Calendar

/**
 * A plug's energy over one day as a line: x is the hour of each reading, y its energy; axis units
 * and label formats are set by the caller, and the mark texts label the last point.
 */
class LineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var xUnit = ""
    private var yUnit = ""
    private var xMax = 24f
    private var xMin = 0f
    private var xMinCount = 2
    private var xFormat: (Float) -> String = { it.toString() }
    private var yFormat: (Float) -> String = { it.toString() }
    private var markPrefix = ""
    private var markSuffix = ""
    private var markDescription = ""
    private val points = mutableListOf<Pair<Float, Float>>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 24f }

    fun setXAxisUnit(unit: String) { xUnit = unit }
    fun setYAxisUnit(unit: String) { yUnit = unit }
    fun setXAxisMaxValue(max: Float) { xMax = max }
    fun setXAxisMinValue(min: Float) { xMin = min }
    fun setXAxisMinCount(count: Int) { xMinCount = count }
    fun setXValueFormat(format: (Float) -> String) { xFormat = format }
    fun setYValueFormat(format: (Float) -> String) { yFormat = format }

    fun setMarkViewToStrings(prefix: String, suffix: String) {
        markPrefix = prefix
        markSuffix = suffix
        invalidate()
    }

    fun setMarkViewDescription(description: String) {
        markDescription = description
        invalidate()
    }

    fun clear() {
        points.clear()
        invalidate()
    }

    fun setLineData(data: TodayElectricityDate) {
        points.clear()
        val calendar = Calendar.getInstance()
        data.list?.forEach {
            calendar.timeInMillis = it.createTime
            // Minutes become a fraction of an hour, so 14:30 gives 14.5; the date is dropped, so
            // only the time of day places a reading.
            val hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f
            points.add(hour to it.electricQuantity.toFloat())
        }
        points.sortBy { it.first }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Unless the height is exact, 480 px is used; the width always takes the spec size.
        val h = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else 480
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = 60f
        val bottom = height - 40f
        val w = width - left - 20f
        val h = bottom - 30f
        // One paint is reused, so colour and stroke width are set again on each draw after the
        // line part changed them.
        paint.color = Color.parseColor("#999999")
        canvas.drawLine(left, bottom, left + w, bottom, paint)
        canvas.drawLine(left, bottom, left, 30f, paint)
        canvas.drawText(xUnit, left + w - paint.measureText(xUnit), height - 4f, paint)
        canvas.drawText(yUnit, 4f, 24f, paint)
        // xMinCount labels means xMinCount - 1 gaps. With the defaults (count 2, range 0–24),
        // labels 0 and 24 sit at the two ends of the axis. Counts below 2 still draw two labels.
        val steps = maxOf(1, xMinCount - 1)
        for (i in 0..steps) {
            val x = xMin + (xMax - xMin) * i / steps
            canvas.drawText(xFormat(x), left + w * i / steps, bottom + 28f, paint)
        }
        if (points.isEmpty()) return
        // The 0.01 floor keeps an all-zero day from dividing by zero.
        val yMax = maxOf(points.maxOf { it.second }, 0.01f)
        canvas.drawText(yFormat(yMax), 4f, 48f, paint)
        paint.color = Color.parseColor("#4C65FA")
        paint.strokeWidth = 4f
        var prev: Pair<Float, Float>? = null
        points.forEach { p ->
            val x = left + w * (p.first - xMin) / (xMax - xMin)
            val y = bottom - h * p.second / yMax
            prev?.let { canvas.drawLine(it.first, it.second, x, y, paint) }
            prev = x to y
        }
        val last = points.last()
        paint.strokeWidth = 0f
        canvas.drawText("$markDescription${xFormat(last.first)} $markPrefix${yFormat(last.second)}$markSuffix", left + 8f, 28f, paint)
    }
}
