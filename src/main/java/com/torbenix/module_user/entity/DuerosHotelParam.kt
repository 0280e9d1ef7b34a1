package com.torbenix.module_user.entity

/** A hotel DuerOS entry. */
data class DuerosHotelParam(
    var id: String? = null,
    var homeId: String? = null,
    var name: String? = null
)
