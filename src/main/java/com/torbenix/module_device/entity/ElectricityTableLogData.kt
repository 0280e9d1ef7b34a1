/*
 * Row model with the same five columns as ElectricityTableData, ordered by SmartColumn id.
 */
package com.torbenix.module_device.entity

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable

/**
 * The table title matches ElectricityTableData's; only the first column's header differs, 日期
 * instead of 今天.
 */
@SmartTable(name = "今日电量表")
data class ElectricityTableLogData(
    @SmartColumn(id = 1, name = "日期")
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
