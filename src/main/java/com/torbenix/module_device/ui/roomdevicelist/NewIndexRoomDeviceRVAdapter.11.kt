package com.torbenix.module_device.ui.roomdevicelist

/**
 * View-type codes for the room device list; each value must stay distinct, since a shared value
 * would bind two layouts to one type.
 */
const val NEW_INDEX_TYPE_ADD = 0
const val NEW_INDEX_TYPE_SIMPLE = 1
/**灯离线*/
const val NEW_INDEX_TYPE_ZIGBEE_OFFLINE = 2

const val NEW_INDEX_TYPE_ZIGBEE_SWITCH = 3
const val NEW_INDEX_TYPE_CURTAIN = 4
const val NEW_INDEX_TYPE_SENSOR = 5
const val NEW_INDEX_TYPE_MUSIC = 6
const val NEW_INDEX_TYPE_TEMP_CONTROL = 7
const val NEW_INDEX_TYPE_TEMPERATURE = 8
const val NEW_INDEX_TYPE_SCENEPANEL = 9
const val NEW_INDEX_TYPE_CLOTHESHANGER = 10
const val NEW_INDEX_TYPE_LOCK = 11
const val NEW_INDEX_TYPE_WIFI = 12
const val NEW_INDEX_TYPE_AIR = 13
const val NEW_INDEX_TYPE_WIFI_CURTAIN = 14
const val NEW_INDEX_TYPE_ABURGLARALARM = 15
const val NEW_INDEX_TYPE_AC_TEMP_CONTROL = 16

/**
 * Continues the sequence after 16, so it stays distinct from every type above.
 */
const val NEW_INDEX_AIR_CONDITIONING_PARTHER = 17
