package com.torbenix.service_device.db.entity

/**
 * A device as the group binding screens list it: a copy of the Device fields they show, whether it is
 * picked (`isCheck`) and its configuration `state` (1 waiting, 2/3 sending, 4 done, 5 failed, 6 timed out).
 */
data class DeviceEntity(
    var id: String,
    var name: String,
    var gatewayId: String?,
    var roomId: String?,
    var homeId: String?,
    var zigbeeMac: String?,
    var odIndex: String?,
    var deviceType: String?,
    var productType: String?,
    var imgUrl: String,
    var roomName: String?,
    var nowTime: Long,
    var switchTime: Long,
    var isCheck: Boolean,
    var lwbz: Int?,
) {
    var state: Int = 0
    val od: String? get() = if (odIndex == null) null else odIndex + (deviceType ?: "") + (productType ?: "")
}
