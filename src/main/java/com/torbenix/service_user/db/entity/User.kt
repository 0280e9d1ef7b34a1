package com.torbenix.service_user.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The signed-in account as the server returns it at login. gender is "0" male, "1" female, "2"
 * unknown; the openid fields are set once a WeChat or QQ account is bound.
 */
@Entity
data class User(
    @PrimaryKey @NonNull var id: String = "",
    var account: String? = null,
    var token: String? = null,
    var nickName: String? = null,
    var imgUrl: String? = null,
    var gender: String? = null,
    var openidWeiXin: String? = null,
    var openidQQ: String? = null
) : Parcelable {
    // Read order must match writeToParcel.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(account)
        parcel.writeString(token)
        parcel.writeString(nickName)
        parcel.writeString(imgUrl)
        parcel.writeString(gender)
        parcel.writeString(openidWeiXin)
        parcel.writeString(openidQQ)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User = User(parcel)

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
