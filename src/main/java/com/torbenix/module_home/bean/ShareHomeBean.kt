package com.torbenix.module_home.bean

/** A mini-program user the home is shared with; status 0 enabled, 1 disabled. */
data class ShareHomeBean(
    var id: String = "",
    var nickName: String? = null,
    var status: Int = 0,
    var createTime: Long = 0
)
