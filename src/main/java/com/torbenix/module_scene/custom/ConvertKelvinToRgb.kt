/*
 * Turns a colour temperature in kelvin into red, green and blue values between 0 and 255. It uses
 * logarithmic curves up to 6600 K and power curves above that, then clamps each channel.
 */
package com.torbenix.module_scene.custom

import kotlin.math.ln
import kotlin.math.pow

fun convertKelvinToRgb(kelvin: Int): Triple<Float, Float, Float> {
    val temperature = kelvin / 100.0

    var red = 0.0
    var green = 0.0
    var blue = 0.0

    // For example, 6600 K gives a temperature of 66: red is 255, green works out near 255.6 and
    // clamps to 255, and blue comes out near 252.5.
    if (temperature <= 66) {
        red = 255.0
        green = 99.4708025861 * ln(temperature) - 161.1195681661

        // At or below 1900 K the blue curve is skipped and blue stays 0.
        blue = if (temperature <= 19) {
            0.0
        } else {
            138.5177312231 * ln(temperature - 10) - 305.0447927307
        }
    }

    if (temperature > 66) {
        red = 329.698727446 * (temperature - 60).pow(-0.1332047592)
        green = 288.1221695283 * (temperature - 60).pow(-0.0755148492)
        blue = 255.0
    }

    return Triple(
        clamp(red, 0.0, 255.0),
        clamp(green, 0.0, 255.0),
        clamp(blue, 0.0, 255.0)
    )
}

private fun clamp(value: Double, min: Double, max: Double): Float {
    if (value < min) {
        return min.toFloat()
    } else if (value > max) {
        return max.toFloat()
    }
    return value.toFloat()
}
