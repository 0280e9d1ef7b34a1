/*
 * Shared string keys for a message's type and name.
 */
package com.torbenix.module_user.ui.message.msgdetail

const val MSG_TYPE = "msg_type"
const val MSG_NAME = "msg_name"
