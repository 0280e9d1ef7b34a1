/*
 * Forwards the phone number and code to userApi.verifyCode on the caller's dispatcher and returns
 * its result.
 */
package com.torbenix.module_user.repo

internal suspend fun UserRepo.verifyCodeRequest(phoneNumber: String, code: String) = userApi.verifyCode(phoneNumber, code)
