package com.torbenix.module_user.repo

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest
import pers.dpal.common.util.AESUtils

// The phone number is sent encrypted.
suspend fun UserRepo.getSmsCodeRequest(phoneNumber: String) = coroutineScope { easyRequest { userApi.getSmsCode(AESUtils.encrypt(phoneNumber)) } }
