package com.example.jpushdemo.message

/**
 * A device that joined a gateway by itself, as the push (type 030302) carries it in its content.
 */
data class AutoAddDeviceEntity(
    val id: String = "",
    val name: String? = null,
    val odIndex: String? = null,
    val deviceType: String? = null,
    val productType: String? = null,
    val deviceMac: String? = null,
    val gatewayId: String? = null,
    val switchState: String? = null,
    val actions: String? = null,
    val spreadingType: String? = null,
    val switchTime: Long = 0L,
    val nowTime: Long = 0L,
    val imgUrl: String? = null
)
