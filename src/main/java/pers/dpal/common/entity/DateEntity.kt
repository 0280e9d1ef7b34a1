package pers.dpal.common.entity

/**
 * A date picked in the calendar, posted on EventBus: year, zero-padded month and day.
 */
data class DateEntity(val year: String, val month: String, val day: String)
