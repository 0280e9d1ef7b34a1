package com.torbenix.service_scene.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * Columns as SceneDatabase's migration_1_2 creates them. Every parameter has a default, so Room and
 * Gson build a Group through the no-argument constructor and a query that selects only some
 * columns leaves the others at these defaults. The two relation lists are stored as JSON text.
 */
@Entity
@TypeConverters(GroupRelationConverter::class)
data class Group(
    @PrimaryKey @NonNull var id: String = "",
    var createTime: Long = 0,
    var homeId: String? = null,
    var name: String = "",
    var type: String = "",
    var code: String = "",
    var deviceCount: Int = 0,
    var action: String? = null,
    var quickCount: Int = 0,
    var groupDeviceRelation: List<GroupDeviceRelationBean> = listOf(),
    var groupQuickRelation: List<GroupQuickRelationBean> = listOf()
) : Parcelable {
    // Read order must match writeToParcel; the lists travel as the same JSON that Room stores.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        GroupRelationConverter().toDeviceRelations(parcel.readString()),
        GroupRelationConverter().toQuickRelations(parcel.readString())
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(createTime)
        parcel.writeString(homeId)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(code)
        parcel.writeInt(deviceCount)
        parcel.writeString(action)
        parcel.writeInt(quickCount)
        parcel.writeString(GroupRelationConverter().fromDeviceRelations(groupDeviceRelation))
        parcel.writeString(GroupRelationConverter().fromQuickRelations(groupQuickRelation))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel): Group = Group(parcel)

        override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
    }
}
