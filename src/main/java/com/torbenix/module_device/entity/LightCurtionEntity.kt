package com.torbenix.module_device.entity

/** EventBus notice from the light page: a light was picked, so the other pickers drop theirs. */
data class LightCurtionEntity(var isBoolean: Boolean = false)
