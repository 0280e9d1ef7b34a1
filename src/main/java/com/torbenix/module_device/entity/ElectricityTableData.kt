/*
 * Row model for a SmartTable: the annotations give the table its title and each field a column
 * header, with columns ordered by id 1 to 5.
 */
package com.torbenix.module_device.entity

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable

/**
 * Every cell is a String, so formatting values and units must happen before a row is built.
 */
@SmartTable(name = "今日电量表")
data class ElectricityTableData(
    @SmartColumn(id = 1, name = "今天")
    val time: String,
    @SmartColumn(id = 2, name = "电量(Kwh)")
    val electricQuantity: String,
    @SmartColumn(id = 3, name = "功率(W)")
    val power: String,
    @SmartColumn(id = 4, name = "电压(V)")
    val voltage: String,
    @SmartColumn(id = 5, name = "电流(A)")
    val current: String,
)
