package com.torbenix.module_oblatix.bean

/** Where a camera's snapshot can be fetched. */
data class EzPicUrlBean(val picUrl: String = "")
