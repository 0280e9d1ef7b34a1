/*
 * Runs userApi2.setUnBindCoolFlag for the id on the IO dispatcher and returns its result.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("unused")
internal suspend fun UserRepo.setUnBindCoolFlagRequest(id: String) =
    withContext(Dispatchers.IO) {
        userApi2.setUnBindCoolFlag(id)
    }
