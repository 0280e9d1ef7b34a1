package pers.dpal.common.event

/**
 * Posted to the main screen: which page to refresh and whether to.
 */
class MainEvent(val type: Int, val refresh: Boolean)
