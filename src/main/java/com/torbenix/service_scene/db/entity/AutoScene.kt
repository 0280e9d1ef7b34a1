/*
 * Room entity for an automation that can also be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor form a matched pair over the same eleven fields in the
 * same order. Any field that is added, removed or moved must change in both, or every later value
 * is read into the wrong property.
 */
package com.torbenix.service_scene.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An automation: automateType 0 is configured on the gateway (trigger device, execute devices,
 * optional fixedTime "HH:mm"), other types run on the server. triggerDeviceState and
 * executeDeviceState hold JSON.
 */
@Entity
data class AutoScene(
    @PrimaryKey @NonNull var uuid: String = "",
    var homeId: String? = null,
    var gatewayMac: String? = null,
    var name: String? = null,
    var code: Int = 0,
    var automateType: Int? = null,
    var fixedTime: String? = null,
    var triggerDeviceState: String? = null,
    var executeDeviceState: String? = null,
    var defendStatus: String = "",
    var triggerTime: String = ""
) : Parcelable {
    // Read order must match writeToParcel.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // uuid and the last two strings are read back with ?: "", so a null in the parcel never
        // reaches their non-null properties.
        parcel.writeString(uuid)
        parcel.writeString(homeId)
        parcel.writeString(gatewayMac)
        parcel.writeString(name)
        parcel.writeInt(code)
        // writeValue records null apart from a number, so a null automateType survives the round
        // trip and readValue with as? Int restores it.
        parcel.writeValue(automateType)
        parcel.writeString(fixedTime)
        parcel.writeString(triggerDeviceState)
        parcel.writeString(executeDeviceState)
        parcel.writeString(defendStatus)
        parcel.writeString(triggerTime)
    }

    /**
     * The parcel carries no file descriptors, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * The companion must be named CREATOR so that the platform finds the static CREATOR field that
     * a Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<AutoScene> {
        override fun createFromParcel(parcel: Parcel): AutoScene = AutoScene(parcel)

        /**
         * Empty slots for array unparceling; createFromParcel fills each one.
         */
        override fun newArray(size: Int): Array<AutoScene?> = arrayOfNulls(size)
    }
}
