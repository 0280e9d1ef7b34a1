package com.torbenix.module_oblatix.net

/**
 * The EZVIZ open platform's answer: code "200" on success, else the error code and msg.
 */
class EzBaseResponse<T>(
    val code: String = "",
    val msg: String? = null,
    val data: T? = null
)
