package com.torbenix.module_device.entity

/** A child unit slot of a central AC: its name and its code on the AC bus (e.g. "0201"). */
class CenterChildAc {
    var name: String? = null
    var centralAcCode: String? = null
}
