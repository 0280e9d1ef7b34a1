package com.torbenix.service_device.db.entity

/** A fingerprint stored in a smart lock. */
data class SmartLockFingerprint(var id: String = "", var deviceId: String? = null, var name: String? = null, var number: String? = null)
