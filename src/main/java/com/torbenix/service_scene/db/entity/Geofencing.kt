/*
 * Defines the Room row for one geofence and lets it travel in Intents and Bundles as a Parcelable.
 * A Parcel carries no field names, so writeToParcel and the Parcel constructor must handle the
 * twelve fields in the same order. The CREATOR companion is what Android looks up to rebuild an
 * instance from a Parcel.
 */
package com.torbenix.service_scene.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Geofencing(
    @PrimaryKey @NonNull val id: String,
    val createTime: Long?=null,
    val distance: Double? = null,
    val enable: Boolean? = null,
    val gatewayId: String? = null,

    val homeId: String? = null,
    val name: String? = null,
    val sceneId: String? = null,
    val sceneImage: String? = null,
    val sceneName: String? = null,
    val time: String? = null,
    val type: String? = null
) :Parcelable{
    /**
     * Reads the boxed Long, Double and Boolean with readValue, so a null written by writeValue
     * comes back as null, and as? also gives null if the value has another type. A null id is read
     * back as an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // writeValue writes a type tag before the value, and readValue in the Parcel constructor
        // uses that tag; it also encodes null for these optional fields.
        parcel.writeValue(createTime)
        parcel.writeValue(distance)
        parcel.writeValue(enable)
        parcel.writeString(gatewayId)
        parcel.writeString(homeId)
        parcel.writeString(name)
        parcel.writeString(sceneId)
        parcel.writeString(sceneImage)
        parcel.writeString(sceneName)
        parcel.writeString(time)
        parcel.writeString(type)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Geofencing> {
        override fun createFromParcel(parcel: Parcel): Geofencing {
            return Geofencing(parcel)
        }

        override fun newArray(size: Int): Array<Geofencing?> {
            return arrayOfNulls(size)
        }
    }
}
