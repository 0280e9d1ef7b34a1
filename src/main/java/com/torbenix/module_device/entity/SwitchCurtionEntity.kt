package com.torbenix.module_device.entity

/** EventBus notice from the curtain page: a curtain was picked, so the other pickers drop theirs. */
data class SwitchCurtionEntity(var isBoolean: Boolean = false)
