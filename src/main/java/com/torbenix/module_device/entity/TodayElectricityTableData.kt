/*
 * Row type for a SmartTable grid: each string field becomes a column, with columns ordered by
 * their id.
 */
package com.torbenix.module_device.entity

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable

@SmartTable(name = "今日电量表")
data class TodayElectricityTableData(
    @SmartColumn(name = "今天", id = 1)
    val time: String,
    @SmartColumn(name = "温度(℃)", id = 2)
    val temperature: String,
    @SmartColumn(name = "湿度(%)", id = 3)
    val humidity: String
)
