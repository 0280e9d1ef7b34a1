/*
 * Parcelable record of a voice scene whose fields all have defaults and may be null. writeToParcel
 * and the Parcel constructor handle the fields in one shared order, because a Parcel stores values
 * by position. CREATOR lets Android rebuild instances from a Parcel.
 */
package com.torbenix.module_device.entity

import android.os.Parcel
import android.os.Parcelable

data class VoiceScene(
    val createTime: Long?=0,
    val endSceneId: String?="",
    val id: String?="",
    val sceneChildOd: Int?=0,
    val voiceId: String?="",
    val voiceCommandName: String?="",
    val voiceSceneNumber: String?=""
):Parcelable{
    /**
     * Reads must follow the write order exactly. A string written as null comes back null, while
     * createTime and sceneChildOd always come back as numbers.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The reader always expects a long and an int here, so nulls are written as 0
        parcel.writeLong(createTime ?: 0L)
        parcel.writeString(endSceneId)
        parcel.writeString(id)
        parcel.writeInt(sceneChildOd ?: 0)
        parcel.writeString(voiceId)
        parcel.writeString(voiceCommandName)
        parcel.writeString(voiceSceneNumber)
    }

    /**
     * Returning 0 reports that no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceScene> {
        override fun createFromParcel(parcel: Parcel): VoiceScene {
            return VoiceScene(parcel)
        }

        override fun newArray(size: Int): Array<VoiceScene?> {
            return arrayOfNulls(size)
        }
    }
}
