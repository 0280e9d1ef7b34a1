package com.torbenix.module_device.entity

/**
 * @Description: 温湿度记录数据
 */
data class Record(
    val acContent: String? = null,
    val createTime: Long? = null,
    val deviceMac: String? = null,
    val floorHeatContent: String? = null,
    val freshAirContent: String? = null,
    val gatewayMac: String? = null,
    val id: String? = null,
    val indoorHumidity: String? = null,
    val indoorTemperature: String? = null
)
