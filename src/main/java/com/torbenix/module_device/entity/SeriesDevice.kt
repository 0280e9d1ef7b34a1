/*
 * Describes one device within a series and implements Parcelable, so it can be passed in an
 * Android Intent or Bundle.
 */
package com.torbenix.module_device.entity

import android.os.Parcel
import android.os.Parcelable

data class SeriesDevice(
    val code: String?,
    val desc: String? = null,
    val function: String?,
    val imgUrl: String?,
    val rwImgUrl: String?,
    val name: String?,
    val installPromptUrl: String?,
):Parcelable{
    /**
     * Reads the seven strings in the same order that writeToParcel writes them. Reordering either
     * side silently swaps field values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(desc)
        parcel.writeString(function)
        parcel.writeString(imgUrl)
        parcel.writeString(rwImgUrl)
        parcel.writeString(name)
        parcel.writeString(installPromptUrl)
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SeriesDevice> {
        override fun createFromParcel(parcel: Parcel): SeriesDevice {
            return SeriesDevice(parcel)
        }

        override fun newArray(size: Int): Array<SeriesDevice?> {
            return arrayOfNulls(size)
        }
    }
}
