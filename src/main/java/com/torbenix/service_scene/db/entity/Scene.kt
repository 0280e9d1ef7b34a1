/*
 * Defines the Room row for one scene and its Parcelable form. When only an id is given, code,
 * isShow, sceneType and createTime default to 0 and sort defaults to 99. With sort at 99, such a
 * scene falls after scenes that have lower sort values in the sorted SceneDao lists.
 */
package com.torbenix.service_scene.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Scene(
    @PrimaryKey @NonNull var id: String,
    var homeId: String? = null,
    var gatewayMac: String? = null,
    var name: String? = null,
    var imgUrl: String? = null,
    var code: Int = 0,
    var fixedTime: String? = null,
    var first: String? = null,
    var executeDeviceState: String = "",
    var isShow: Int = 0,
    var sceneType: Int = 0,
    var createTime: Long = 0,
    var sort:Int =99
) : Parcelable{
    /**
     * Builds a scene with an empty id and every other field at its default.
     */
    constructor() : this("")

    /**
     * Reads the fields in the exact order writeToParcel writes them. The !! on id holds because
     * writeToParcel always writes the non-null id. executeDeviceState falls back to an empty
     * string, which keeps it non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt()
    ) {
    }

    /**
     * Writes the Int and Long fields with writeInt and writeLong, with no null marker, which fits
     * because they are non-null in the class.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(homeId)
        parcel.writeString(gatewayMac)
        parcel.writeString(name)
        parcel.writeString(imgUrl)
        parcel.writeInt(code)
        parcel.writeString(fixedTime)
        parcel.writeString(first)
        parcel.writeString(executeDeviceState)
        parcel.writeInt(isShow)
        parcel.writeInt(sceneType)
        parcel.writeLong(createTime)
        parcel.writeInt(sort)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Scene> {
        override fun createFromParcel(parcel: Parcel): Scene {
            return Scene(parcel)
        }

        override fun newArray(size: Int): Array<Scene?> {
            return arrayOfNulls(size)
        }
    }
}
