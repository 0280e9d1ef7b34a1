package com.torbenix.module_oblatix.bean

/** The EZVIZ child account just created. */
data class EzCreateAccountBean(val accountId: String = "")
