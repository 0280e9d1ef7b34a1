package com.torbenix.service_device.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A learnt button of an IR device; `orderNumber` "1" is the power button, `code` its IR code. */
@Entity
data class IRCodeBtn(
    @PrimaryKey var id: String,
    var deviceId: String? = null,
    var name: String? = null,
    var orderNumber: String? = null,
    var code: String? = null,
)
