package com.example.jpushdemo.message

/**
 * A push's extras: the message type code and its content (a home id, a device id or a JSON document, by type).
 */
data class PushBean(val type: String? = null, val content: String? = null)
