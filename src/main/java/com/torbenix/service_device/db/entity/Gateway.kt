/*
 * Room entity for a gateway row. prodInformation is stored as JSON text through
 * ProdInforConverter, which is declared on the class. For parcelling, writeToParcel writes the
 * whole object as one Gson JSON string and CREATOR parses it back. Because of that, no field order
 * has to match and added columns travel unchanged.
 */
package com.torbenix.service_device.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.Gson

/**
 * The home's gateway. Columns and constructor order are those of the Gateway table (see GatewayDao);
 * `defendStatus` "01" armed / "02" disarmed. Parcelled as its JSON.
 */
@Entity
@TypeConverters(ProdInforConverter::class)
data class Gateway(
    @PrimaryKey var id: String,
    var name: String? = null,
    var homeId: String? = null,
    var zigbeeMac: String? = null,
    var wifiMac: String? = null,
    var wifiIp: String? = null,
    var zdrwbz: String? = null,
    var imgUrl: String? = null,
    var defendStatus: String? = null,
    var alarmStatus: String? = null,
    var nowTime: Long = 0L,
    var createTime: Long = 0L,
    var modifyTime: Long = 0L,
    var switchTime: Long = 0L,
    var hardwareVersionNumber: String? = null,
    var softwareVersionNumber: String? = null,
    var manufacturerCode: String? = null,
    var gatewayPush: Int = 0,
    var gatewayType: String? = null,
    var prodId: String? = null,
    var prodInformation: ProdInfor? = null,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * prodInformation nests inside this same JSON, so the Room converter plays no part in
     * parcelling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<Gateway> {
        // id has no default, so there is no no-arg constructor and Gson builds the object without
        // calling one. Fields missing from the JSON then come back as JVM null or 0, not their
        // declared defaults.
        override fun createFromParcel(source: Parcel): Gateway = Gson().fromJson(source.readString(), Gateway::class.java)
        override fun newArray(size: Int): Array<Gateway?> = arrayOfNulls(size)
    }
}
