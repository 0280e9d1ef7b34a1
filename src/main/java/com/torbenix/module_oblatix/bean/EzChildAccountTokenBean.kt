package com.torbenix.module_oblatix.bean

/** A child account's access token and when it expires (ms). */
data class EzChildAccountTokenBean(val accessToken: String = "", val expireTime: Long = 0)
