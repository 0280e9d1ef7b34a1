/*
 * A voice option: a numeric type paired with its shown name.
 */
package com.torbenix.module_user.entity

data class VoiceBean(val type: Int, val name: String)
