package com.torbenix.service_device.deviceaction

/** Readings of a plug or meter (Device.actions): energy, power, current, voltage. */
class PlugAction(
    var dianliang: String = "",
    var gonglv: String = "",
    var dianliu: String = "",
    var dianya: String = "",
) {
    @JvmName("dianliangText")
    fun getDianliang(): String = dianliang
}
