/*
 * Serializes the user ids to a JSON array and sends them to deleteSharedUsers.
 */
package com.torbenix.module_home.repo

import com.google.gson.Gson

internal suspend fun HomeRepo.deleteSharedUsersRequest(homeId: String, wxUserId: List<String>) = run {
    val json = Gson().toJson(wxUserId)
    qRApi.deleteSharedUsers(homeId, json)
}
