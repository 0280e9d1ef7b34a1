/*
 * Holds one day's plug samples as Reading items, plus the energy totals for today, the week and
 * the month; each top-level field is nullable, so a value that is absent stays null.
 */
package com.torbenix.module_device.entity

/**
 * A plug's energy readings of one day.
 */
data class TodayElectricityDate(
    var list: List<Reading>? = null,
    var electricQuantityOfToday: Double? = null,
    var electricQuantityOfWeek: Double? = null,
    var electricQuantityOfMonth: Double? = null
) {
    data class Reading(
        var createTime: Long = 0,
        var electricQuantity: Double = 0.0,
        var power: Double = 0.0,
        var voltage: Double = 0.0,
        var current: Double = 0.0
    )
}
