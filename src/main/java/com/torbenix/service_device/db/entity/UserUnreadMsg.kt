package com.torbenix.service_device.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Unread message count of one message type (id = the type, e.g. "8" system messages). */
@Entity
data class UserUnreadMsg(@PrimaryKey var id: String, var unreadMsgCount: String? = null)
