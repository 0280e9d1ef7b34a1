/*
 * Defines the UserFamilyAssociation table row and makes it Parcelable. writeToParcel and the
 * Parcel constructor must handle the five fields in the same order.
 */
package com.torbenix.service_home.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserFamilyAssociation
constructor(
    @PrimaryKey
    val id: String,
    var appUserId: String?,
    var homeId: String?,
    var relationType: Int,
    var sort: Int=99
) : Parcelable{
    // Reads the fields in the order writeToParcel writes them. The !! throws if the parcel holds a
    // null string first.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(appUserId)
        parcel.writeString(homeId)
        parcel.writeInt(relationType)
        parcel.writeInt(sort)
    }

    // Returning 0 declares no special contents, such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // A companion object named CREATOR is exposed as the static CREATOR field that Parcelable
    // requires.
    companion object CREATOR : Parcelable.Creator<UserFamilyAssociation> {
        override fun createFromParcel(parcel: Parcel): UserFamilyAssociation {
            return UserFamilyAssociation(parcel)
        }

        override fun newArray(size: Int): Array<UserFamilyAssociation?> {
            return arrayOfNulls(size)
        }
    }
}
