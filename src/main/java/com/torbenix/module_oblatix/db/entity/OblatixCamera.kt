package com.torbenix.module_oblatix.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import pers.dpal.common.util.AESUtils

/**
 * A camera (channel) of the home's EZVIZ child account, as the EZVIZ camera list returns it. code is the
 * camera's verify code AES-encrypted as the app's server keeps it; videoCode is the same code in plain text.
 */
@Entity
data class OblatixCamera(
    @PrimaryKey var deviceSerial: String = "",
    var channelNo: Int = 1,
    var channelName: String? = null,
    var accountId: String? = null,
    var picUrl: String? = null,
    var captureTime: Long = 0,
    var isEncrypt: Int = 0,
    var code: String = ""
) : Parcelable {

    val videoCode: String
        get() = runCatching { AESUtils.decrypt(code) }.getOrDefault("")

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceSerial)
        parcel.writeInt(channelNo)
        parcel.writeString(channelName)
        parcel.writeString(accountId)
        parcel.writeString(picUrl)
        parcel.writeLong(captureTime)
        parcel.writeInt(isEncrypt)
        parcel.writeString(code)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OblatixCamera> {
        override fun createFromParcel(parcel: Parcel): OblatixCamera = OblatixCamera(parcel)

        override fun newArray(size: Int): Array<OblatixCamera?> = arrayOfNulls(size)
    }
}
