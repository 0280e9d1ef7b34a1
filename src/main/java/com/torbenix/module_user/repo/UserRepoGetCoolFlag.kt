/*
 * Extension on UserRepo that calls userApi2.getCoolFlag with no arguments through easyRequest.
 */
package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.getCoolFlagRequest() = coroutineScope { easyRequest { userApi2.getCoolFlag() } }
