package com.torbenix.module_oblatix.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The EZVIZ child account that holds a home's cameras, with its last access token. */
@Entity
data class OblatixChildAccount(
    var accountId: String,
    @PrimaryKey var homeId: String,
    var accessToken: String?
)
