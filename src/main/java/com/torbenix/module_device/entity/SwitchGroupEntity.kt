package com.torbenix.module_device.entity

/** EventBus notice from the group page: a group was picked, so the other pickers drop theirs. */
data class SwitchGroupEntity(var isBoolean: Boolean = false)
