/*
 * One message record that can be passed between Android components as a Parcel. writeToParcel
 * flattens the fields, the Parcel constructor rebuilds them, and CREATOR connects the two for the
 * Android runtime.
 */
package com.torbenix.module_user.entity

import android.os.Parcel
import android.os.Parcelable

data class UserMessageEntityItem(val clickCount:Int ,
                                 val content:String?=null  ,
                                 val createTime:Long,
                                 val dictValue:String?=null,
                                 val iconUrl : String?=null,
                                 val id:Int,
                                 val redirectUrl : String?=null,
                                 val swiper :String?=null,
                                 val title:String?=null
                                ): Parcelable {
    /**
     * The write order here is the format: the Parcel constructor must read the same types in the
     * same order, or every later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(clickCount)
        parcel.writeString(content)
        parcel.writeLong(createTime)
        parcel.writeString(dictValue)
        parcel.writeString(iconUrl)
        parcel.writeInt(id)
        parcel.writeString(redirectUrl)
        parcel.writeString(swiper)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        // Returning 0 means the contents include no file descriptors.
        return 0
    }
    /**
     * Mirrors writeToParcel field by field; readString can return null, which the nullable String
     * fields accept.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    /**
     * The Android runtime looks up the creator under the name CREATOR, so this name is required
     * for unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<UserMessageEntityItem> {
        override fun createFromParcel(parcel: Parcel): UserMessageEntityItem {
            return UserMessageEntityItem(parcel)
        }

        override fun newArray(size: Int): Array<UserMessageEntityItem?> {
            // The array is sized by the caller and left with null entries to fill.
            return arrayOfNulls(size)
        }
    }
}
