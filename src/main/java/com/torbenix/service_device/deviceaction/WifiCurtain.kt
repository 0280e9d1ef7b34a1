package com.torbenix.service_device.deviceaction

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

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
            ) : Parcelable {
                override fun describeContents() = 0
                override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

                companion object CREATOR : Parcelable.Creator<TimerArrayBean> {
                    override fun createFromParcel(source: Parcel): TimerArrayBean = Gson().fromJson(source.readString(), TimerArrayBean::class.java)
                    override fun newArray(size: Int): Array<TimerArrayBean?> = arrayOfNulls(size)
                }
            }
        }
    }
}
