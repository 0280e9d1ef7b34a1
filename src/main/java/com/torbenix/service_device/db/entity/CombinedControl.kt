package com.torbenix.service_device.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A combined control: a magic switch (`zigbeeMac`) driving other devices. */
@Entity
data class CombinedControl(
    @PrimaryKey var id: String,
    var zigbeeMac: String? = null,
    var deviceId: String? = null,
    var name: String? = null,
    /** Which button of the magic switch drives the control ("1" for a one-way switch). */
    var startDeviceNum: String? = null,
)
