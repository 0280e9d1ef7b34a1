package com.torbenix.service_device.db.entity

/** Product information of a device: the function codes it supports (e.g. "91" curtain limits). */
data class ProdInformation(var prodFunction: ArrayList<String>? = null)
