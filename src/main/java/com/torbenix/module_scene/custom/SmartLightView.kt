/*
 * Turns brightness and temperature percentages into a radial glow drawn in the view's centre,
 * fading from the lamp colour to transparent.
 */
package com.torbenix.module_scene.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * The glow of a two-colour-temperature lamp: its size and strength follow the brightness
 * (1–100 %), its colour the colour temperature (1–100 % from warm 2700 K to cold 6500 K).
 */
class SmartLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var lumin = 100
    private var temper = 50
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setProgressLumin1(lumin: Int) {
        // Values outside 1..100 are clamped, so 0 becomes 1 and 150 becomes 100.
        this.lumin = lumin.coerceIn(1, 100)
        invalidate()
    }

    fun setProgressTemper1(temper: Int) {
        this.temper = temper.coerceIn(1, 100)
        invalidate()
    }

    fun setProgressTemper(temper: Int) = setProgressTemper1(temper)

    override fun onDraw(canvas: Canvas) {
        // Integer maths: at 50 % this is 2700 + 1900 = 4600 K.
        val (r, g, b) = convertKelvinToRgb(2700 + (6500 - 2700) * temper / 100)
        val radius = min(width, height) / 2f * (0.4f + 0.6f * lumin / 100f)
        // A view not yet laid out has zero size, and RadialGradient rejects a radius that is not
        // positive.
        if (radius <= 0f) return
        // Alpha runs from 57 at 1 % to 255 at 100 %.
        val centre = Color.argb(55 + 200 * lumin / 100, r.toInt(), g.toInt(), b.toInt())
        paint.shader = RadialGradient(width / 2f, height / 2f, radius, centre, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
