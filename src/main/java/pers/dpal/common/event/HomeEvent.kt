package pers.dpal.common.event

/**
 * Posted when the current home changes.
 */
class HomeEvent(val homeId: String)
