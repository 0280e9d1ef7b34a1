/*
 * Sends a changed hotel DuerOS entry. The repo extension wraps the param and the repo in a request
 * object and runs ModifyHotelDuerosBlock through easyRequest inside a new coroutineScope. The
 * param is passed on without any checks.
 */
package com.torbenix.module_user.repo

import com.torbenix.module_user.entity.DuerosHotelParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import pers.dpal.common.extension.easyRequest

class ModifyHotelDuerosRequest(val repo: UserRepo, val param: DuerosHotelParam) {
    suspend fun invoke(scope: CoroutineScope) = scope.easyRequest { ModifyHotelDuerosBlock(this).invoke() }
}

internal suspend fun UserRepo.modifyHotelDuerosRequest(param: DuerosHotelParam) =
    coroutineScope { ModifyHotelDuerosRequest(this@modifyHotelDuerosRequest, param).invoke(this) }
