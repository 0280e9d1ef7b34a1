package com.torbenix.service_device.deviceaction

/** Settings of a WiFi curtain (Device.property): run type, speed gear and its timers. */
class WifiCurtain(
    var type: String = "",
    var speedGear: String = "",
    var timer: Timer = Timer(),
) {
    class Timer(var timerArray: List<TimerBean.TimerArrayBean> = emptyList()) {
        class TimerBean {
            /** One timer: its week days (one bit each), time of day, what it does (type 1 open/close, 2 percent) and whether it is on. */
            class TimerArrayBean(
                var week: Int = 0,
                var hour: Int = 0,
                var minute: Int = 0,
                var second: Int = 0,
                var controlType: Int = 0,
                var controlState: Int = 0,
                var enable: Int = 0,
            )
        }
    }
}
