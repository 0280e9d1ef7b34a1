/*
 * Pairs a changeable item type with a fixed series name.
 */
package com.torbenix.module_device.entity

data class TypeDevice(
    var itemType: String,
    val seriesName: String
)
