package com.torbenix.module_device.entity

/** One linkage mode offered by the pattern picker: its label and id ("1" sync, "2" switch, "3" custom). */
data class PatternEntity(var name: String, var id: String)
