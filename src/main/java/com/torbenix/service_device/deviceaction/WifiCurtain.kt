package com.torbenix.service_device.deviceaction

/** Settings of a WiFi curtain (Device.property): run type, speed gear and its timers. */
class WifiCurtain(
    var type: String = "",
    var speedGear: String = "",
    var timer: Timer = Timer(),
) {
    class Timer(var timerArray: List<TimerBean.TimerArrayBean>? = null) {
        class TimerBean {
            /**
             * One timer: `week` is a bit set (1 = first day ... 64 = seventh), `enable` 1/0,
             * `controlType` 1 open/close (`controlState`) or 2 open to `controlState` percent.
             */
            class TimerArrayBean(
                var week: Int = 0,
                var hour: Int = 0,
                var minute: Int = 0,
                var second: Int = 0,
                var enable: Int = 0,
                var controlType: Int = 0,
                var controlState: Int = 0,
            )
        }
    }
}
