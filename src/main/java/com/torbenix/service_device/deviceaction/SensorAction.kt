package com.torbenix.service_device.deviceaction

/** State of a sensor (Device.actions): alarm, tamper, SOS, battery voltage, temperature/humidity. */
class SensorAction(
    var switchState: String = "",
    var alarmState: String = "",
    var fangChaiState: String = "",
    var tamperState: String = "",
    var sosState: String = "",
    var dianya: String = "",
    var temp: String = "",
    var humidity: String = "",
    var setTemperature: String = "",
    var tem: String = "",
    var temperature: String = "",
    var isOpen: String = "",
)
