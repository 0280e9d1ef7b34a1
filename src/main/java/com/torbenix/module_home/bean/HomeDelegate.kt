package com.torbenix.module_home.bean

import com.torbenix.service_home.db.entity.Home

/** A home as a row of the home lists, with its armed state. */
data class HomeDelegate(var home: Home? = null, var protectionState: Boolean = false)
