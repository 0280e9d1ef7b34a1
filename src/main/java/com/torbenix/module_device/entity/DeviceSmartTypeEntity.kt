/*
 * Groups TypeDevice entries under one numbered type; only typeIsOpen can be reassigned.
 */
package com.torbenix.module_device.entity

data class DeviceSmartTypeEntity(
    val type: Int,
    val typeDevices: List<TypeDevice>,
    var typeIsOpen: Boolean,
    val typeName: String
)
