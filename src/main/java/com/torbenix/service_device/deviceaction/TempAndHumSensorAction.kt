package com.torbenix.service_device.deviceaction

/**
 * Alarm limits of a temperature/humidity sensor (Device.actions). Values are tenths in four digits with
 * the two halves swapped ("5502" is 25.5).
 */
class TempAndHumSensorAction(
    var tempAlarmTop: String = "",
    var tempAlarmGorge: String = "",
    var humidityAlarmTop: String = "",
    var humidityAlarmGorge: String = "",
) {
    fun getTrueData(data: String): String {
        val i = (data.substring(2) + data.substring(0, 2)).toFloat() / 10
        return if (i == 0.0f) "0" else i.toString()
    }
}
