/*
 * Lamp shortcut value that is parcelled as one Gson JSON string and parsed back in CREATOR. Every
 * field crosses the parcel with no per-field write order to keep.
 */
package com.torbenix.service_device.db.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** A lamp shortcut: mode, brightness/colour temperature, delay and fade duration. Parcelled as JSON. */
data class DeviceShortcut(
    var id: String = "",
    var name: String = "",
    var mode: Int = 0,
    var delayTime: Int = 0,
    var duration: Int = 0,
    var setBrightness: Int = 0,
    var setColorTemperature: Int = 0,
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Gson serialises the fields by reflection, so added fields travel without touching this.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<DeviceShortcut> {
        // All constructor parameters have defaults, so Gson can use the no-arg constructor, and a
        // field missing from the JSON keeps its declared default.
        override fun createFromParcel(source: Parcel): DeviceShortcut = Gson().fromJson(source.readString(), DeviceShortcut::class.java)
        override fun newArray(size: Int): Array<DeviceShortcut?> = arrayOfNulls(size)
    }
}
