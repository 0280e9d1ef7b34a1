/*
 * Groups series types under one product type, with a name and sort key.
 */
package com.torbenix.module_device.entity

data class ProductType2(
    val id: String,
    val fatherId: String,
    val seriesTypes: List<SeriesType>,
    val typeName: String,
    val typeSort: Int
)
