package com.torbenix.module_device.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A voice phrase (name, scene code, type "0" phrase / "1" heading) and the EventBus message
 * VoiceMessage("", "", "voice") that asks the voice panel pages to reload their bindings.
 */
data class VoiceMessage(
    val name: String? = "",
    val code: String? = "",
    val type: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceMessage> {
        override fun createFromParcel(parcel: Parcel): VoiceMessage {
            return VoiceMessage(parcel)
        }

        override fun newArray(size: Int): Array<VoiceMessage?> {
            return arrayOfNulls(size)
        }
    }
}
