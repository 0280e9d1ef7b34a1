/*
 * Extension on UserRepo that calls userApi2.getHotelDueros, wrapped in easyRequest inside
 * coroutineScope.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.getHotelDuerosRequest() = coroutineScope { easyRequest { userApi2.getHotelDueros() } }
