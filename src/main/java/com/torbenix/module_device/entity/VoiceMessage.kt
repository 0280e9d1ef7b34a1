package com.torbenix.module_device.entity

/**
 * A voice phrase (name, its command code, its type) and, with type "voice", the EventBus signal
 * that the voice controller's bindings changed.
 */
data class VoiceMessage(var name: String, var code: String, var type: String)
