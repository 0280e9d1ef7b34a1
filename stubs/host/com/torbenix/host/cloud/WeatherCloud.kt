// Stand-in for AMap's weather service, answered by the cloud stand-in at "amap/weather?city=": a city's live weather and
// the next four days, worked out from the city's name and the date (the same answer all day).
package com.torbenix.host.cloud

import java.time.LocalDate

object WeatherCloud {
    private val skies = listOf("晴", "多云", "阴", "小雨", "雷阵雨", "雪", "霾")

    fun weather(city: String, today: LocalDate = LocalDate.now()): Map<String, Any> {
        fun seed(day: LocalDate) = Math.floorMod(city.hashCode() * 31 + day.toEpochDay().toInt(), 1000)
        val s = seed(today)
        val live = mapOf("weather" to skies[s % skies.size], "temperature" to "${8 + s % 20}", "humidity" to "${35 + s % 50}",
            "reportTime" to "$today 08:00:00")
        val forecast = (0L until 4L).map { today.plusDays(it) }.map { day ->
            val d = seed(day)
            mapOf("date" to day.toString(), "week" to "${day.dayOfWeek.value}", "dayWeather" to skies[d % skies.size],
                "nightWeather" to skies[(d / 7) % skies.size], "dayTemp" to "${10 + d % 20}", "nightTemp" to "${2 + d % 10}")
        }
        return mapOf("city" to city, "live" to live, "forecast" to forecast)
    }
}
