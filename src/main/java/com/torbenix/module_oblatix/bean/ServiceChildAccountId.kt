package com.torbenix.module_oblatix.bean

/** The EZVIZ child account the app's server holds for a home. */
data class ServiceChildAccountId(val oblatixId: String? = null, val homeId: String? = null)
