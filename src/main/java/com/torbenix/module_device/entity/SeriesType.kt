package com.torbenix.module_device.entity

/**
 * One series within a product type, listing its devices with a sort key.
 */
data class SeriesType(
    val id: String,
    val fatherId: String,
    val seriesDevice: List<SeriesDevice>,
    val seriesName: String,
    val seriesSort: Int
)
