/*
 * Parcelable record with a required creation time and five optional strings. writeToParcel and the
 * Parcel constructor must list the fields in the same order, since a Parcel stores values by
 * position. CREATOR rebuilds instances from a Parcel.
 */
package com.torbenix.module_device.entity

import android.os.Parcel
import android.os.Parcelable

data class VoiceVirtual(
    val createTime: Long,
    val endDeviceId: String?="",
    val id: String?="",
    val virtualType: String?="",
    val voiceId: String?="",
    val virtualName: String?="",
) : Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createTime is non-null, so it is written directly with no fallback to 0.
        parcel.writeLong(createTime)
        parcel.writeString(endDeviceId)
        parcel.writeString(id)
        parcel.writeString(virtualType)
        parcel.writeString(voiceId)
        parcel.writeString(virtualName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceVirtual> {
        override fun createFromParcel(parcel: Parcel): VoiceVirtual {
            return VoiceVirtual(parcel)
        }

        /**
         * Builds a typed array for Parcelable arrays, with every slot starting as null.
         */
        override fun newArray(size: Int): Array<VoiceVirtual?> {
            return arrayOfNulls(size)
        }
    }
}
