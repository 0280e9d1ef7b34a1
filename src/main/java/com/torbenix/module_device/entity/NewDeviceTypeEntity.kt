/*
 * Device category carrying its ProductType2 list and a typeSort value; typeIsOpen is mutable and
 * starts false.
 */
package com.torbenix.module_device.entity

data class NewDeviceTypeEntity(
    val id: String,
    val productType2s: List<ProductType2>,
    val typeName: String,
    var typeIsOpen: Boolean = false,
    val typeSort: Int
)
