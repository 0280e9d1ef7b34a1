package com.torbenix.module_device.entity

/**
 * One learnt button of an IR device, as stored in Device.infraredBtns.
 */
data class InfraredBtnBean(var orderNumber: String? = null, var code: String? = null)
