package com.torbenix.service_device.db.entity

/** Product information of a gateway: the function codes it supports. */
data class ProdInfor(var prodFunction: ArrayList<String>? = null)
