package pers.dpal.common.event

/**
 * Posted when an action finished that other screens reload after.
 */
class SuccessEvent(val success: Boolean)
