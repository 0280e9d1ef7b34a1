/*
 * Holds one page of records with its page number, size and total.
 */
package com.torbenix.module_device.entity

data class ThreeInOneLogEntity(
    val pageNum: Int,
    val pageSize: Int,
    val records: List<Record>? = null,
    val total: Int
)
