package com.torbenix.module_home.bean

/** An app account a home is shared with. */
data class SharedAccount(
    var id: String = "",
    var account: String = "",
    var name: String? = null,
    var homeId: String = ""
)
