/*
 * Four nullable strings, each defaulting to null, with data-class equality and copy.
 */
package com.torbenix.module_device.entity

data class relationCenterAc(
    var startDeviceId: String? = null,
    var startDeviceType: String? = null,
    var endDeviceId: String? = null,
    var endDeviceType: String? = null
)
