/*
 * Mutable record tying a Scene and a function string to a wifiDeviceId; every field defaults to
 * null.
 */
package com.torbenix.module_device.entity

data class BedRelationEntity(
    var createTime: Long?=null,
    var function: String?=null,
    var id: String?=null,
    var scene: Scene?=null,
    var wifiDeviceId: String?=null
)
