package com.torbenix.module_oblatix.db.entity

/** A device of the EZVIZ device list; its name names the cameras with the same serial. */
data class OblatixDevice(val deviceSerial: String = "", val deviceName: String? = null)
