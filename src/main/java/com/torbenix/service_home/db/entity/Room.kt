/*
 * Room entity for a home's room, parcelled field by field. writeToParcel writes the eight
 * properties in declaration order, and the Parcel constructor, called from CREATOR, reads them
 * back in the same order.
 */
package com.torbenix.service_home.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every column is NOT NULL, matching the table that HomeDatabase's migration_3_4 rebuilds.
 */
@Entity
data class Room(
    @PrimaryKey
    var id: String,
    var homeId: String,
    var name: String,
    var imgUrl: String,
    var createTime: Long,
    var modifyTime: Long,
    var deviceCount: Int,
    var sort: Int
) : Parcelable {
    // Read order must match writeToParcel.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Adding a property needs its write here and its read at the same position in the Parcel
     * constructor. Otherwise every later field is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(homeId)
        parcel.writeString(name)
        parcel.writeString(imgUrl)
        parcel.writeLong(createTime)
        parcel.writeLong(modifyTime)
        parcel.writeInt(deviceCount)
        parcel.writeInt(sort)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Room> {
        /**
         * The constructor's ?: "" only satisfies readString's nullable return; the written strings
         * are never null because the properties are non-null.
         */
        override fun createFromParcel(parcel: Parcel): Room = Room(parcel)

        override fun newArray(size: Int): Array<Room?> = arrayOfNulls(size)
    }
}
