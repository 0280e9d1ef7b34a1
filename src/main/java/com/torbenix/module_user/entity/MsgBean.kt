package com.torbenix.module_user.entity

/** One message of the user's message list. */
data class MsgBean(
    var id: String = "",
    var messageType: Int = 0,
    var content: String? = null,
    var hasRead: Int = 0,
    var createTime: Long = 0
)
