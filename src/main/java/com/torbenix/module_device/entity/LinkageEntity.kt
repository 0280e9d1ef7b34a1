package com.torbenix.module_device.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A linkage of a switch panel key (GET /api/linkage/list): the end device or group it drives, how
 * (mode "switch", "sync" or "customize") and with which actions. Parcelled as its JSON.
 */
data class LinkageEntity(
    var id: String? = null,
    var gatewayId: String? = null,
    var name: String? = null,
    var mode: String? = null,
    var startSwitchState: String? = null,
    var actions: String? = null,
    var endId: String? = null,
    var endType: String? = null,
    var endDeviceMac: String? = null,
    var endDeviceNum: String? = null,
    var endOdIndex: String? = null,
    var endDeviceType: String? = null,
    var groupNum: String? = null,
    var endProductType: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<LinkageEntity> {
        override fun createFromParcel(source: Parcel): LinkageEntity = Gson().fromJson(source.readString(), LinkageEntity::class.java)
        override fun newArray(size: Int): Array<LinkageEntity?> = arrayOfNulls(size)
    }
}
