package com.torbenix.module_speech.bean

/** A spoken verb and what it does to a device: 1 on, 2 off, 3 stop. */
data class SpeechAction(val actionName: String, val actionType: Int)
