package com.torbenix.module_device.entity

import java.io.Serializable

/**
 * An air-conditioner brand and its IR code numbers: "1,5,9-12" (single codes and ranges).
 */
data class ACBrand(var name: String = "", var code: String = "") : Serializable
