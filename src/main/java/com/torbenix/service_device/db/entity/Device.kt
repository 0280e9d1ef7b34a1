package com.torbenix.service_device.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.Gson

/**
 * A device of the home: Zigbee (type 1, under a gateway), WiFi (2), IR (4 AC, 5 TV, 6 fan, 8 set-top box),
 * IR host (7) or central-AC child (71). `od` is odIndex + deviceType + productType without the way after its "_"
 * (e.g. "0FAA0D02"; "0FAC" "05" "02_2" gives "0FAC0502");
 * `actions`/`property` hold the state JSON read with the deviceaction classes.
 * Parcelled as its JSON, so every field travels.
 */
@Entity
@TypeConverters(ProdInforConverter::class)
data class Device(
    @PrimaryKey var id: String,
    var name: String,
    var odIndex: String? = null,
    var deviceType: String? = null,
    var productType: String? = null,
    var od: String? = if (odIndex == null) null else odIndex + (deviceType ?: "") + (productType?.substringBefore('_') ?: ""),
    var od2: String? = null,
    var zigbeeMac: String? = null,
    var wifiMac: String? = null,
    var deviceMac: String? = null,
    var gatewayId: String? = null,
    var homeId: String? = null,
    var type: Int = 1,
    var switchTime: Long = 0L,
    var nowTime: Long = 0L,
    var roomId: String? = null,
    var roomName: String? = null,
    var createTime: Long = 0L,
    var modifyTime: Long = 0L,
    var switchState: String? = null,
    var imgUrl: String? = null,
    var sortInt: Int = 0,
    var actions: String? = null,
    var property: String? = null,
    var temperature: Float = 0f,
    var deviceId: String? = null,
    var centralAcCode: String? = null,
    var spreadingType: String? = null,
    var lwbz: Int? = null,
    var prodInformation: ProdInformation? = null,
    @Ignore var isOnline: String? = null,
    var pushType: Int = 0,
    var topic: String? = null,
    var hid: String? = null,
    var productKey: String? = null,
    var deviceKey: String? = null,
    var model: String? = null,
    @Ignore var isExpand: Int = 0,
    var mac: String? = null,
    var code: String? = null,
    var deviceName: String? = null,
    var deviceTypeId: String? = null,
    var deviceSerial: String? = null,
    var musicRoomId: String? = null,
    var signalTime: String? = null,
    var gatewayMac: String? = null,
    var productName: String? = null,
    @Ignore var pushInfoExpand: PushInfoExpand? = null,
    @Ignore var infraredBtns: String? = null,
) : Parcelable {

    /** Room builds rows through this one. */
    constructor(id: String, name: String) : this(id, name, null)

    /** Extra data of a pushed device; `deviceTag` addresses it in AC commands. */
    data class PushInfoExpand(var deviceTag: String? = null)

    /** WiFi curtain speed gear "1".."4". */
    fun getsignalTime(): String? = signalTime

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<Device> {
        override fun createFromParcel(source: Parcel): Device = Gson().fromJson(source.readString(), Device::class.java)
        override fun newArray(size: Int): Array<Device?> = arrayOfNulls(size)
    }
}
