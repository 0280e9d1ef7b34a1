/*
 * Forwards the voice type and both list strings to userApi.updateAssistants on the caller's
 * dispatcher.
 */
package com.torbenix.module_user.repo

internal suspend fun UserRepo.updateAssistantsRequest(voiceType: Int, selectList: String, noSelectList: String) =
    userApi.updateAssistants(voiceType, selectList, noSelectList)
