/*
 * Mutable holder of one message type's number, name, icon resource, description and unread-display
 * flag.
 */
package com.torbenix.module_user.entity

data class MsgType(
    var type: Int,
    var name: String,
    var imgResId: Int,
    var desc: String,
    var UnreadDisplay: Boolean
)
