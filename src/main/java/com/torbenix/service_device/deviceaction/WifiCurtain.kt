package com.torbenix.service_device.deviceaction

/** Settings of a WiFi curtain (Device.property): run type, speed gear and its timers. */
class WifiCurtain(
    var type: String = "",
    var speedGear: String = "",
    var timer: Timer? = null,
) {
    class Timer(var timerArray: ArrayList<TimerArray>? = null)
    class TimerArray(
        var week: String = "",
        var hour: String = "",
        var minute: String = "",
        var second: String = "",
        var enable: String = "",
    )
}
