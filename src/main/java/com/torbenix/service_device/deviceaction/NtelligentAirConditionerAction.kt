package com.torbenix.service_device.deviceaction

/** State of an intelligent AC butler (Device.actions), with the room temperature and humidity it reads. */
class NtelligentAirConditionerAction(
    var switchState: String = "",
    var mode: String = "",
    var fanSpeed: String = "",
    var temperature: String = "",
    var humidity: String = "",
) {
    fun getNowTemplate(): String? = temperature
    fun getNowHumidity(): String? = humidity
}
