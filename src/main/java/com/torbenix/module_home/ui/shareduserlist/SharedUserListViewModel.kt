/*
 * Passes the user-list screen's requests to HomeRepo. Status changes and deletions act on the ids
 * held in wxsharedList at call time.
 */
package com.torbenix.module_home.ui.shareduserlist

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.repo.HomeRepo

/** The mini-program users of a home; [wxsharedList] holds the ids picked in edit mode. */
class SharedUserListViewModel : ViewModel() {
    private val homeRepo = HomeRepo.INSTANCE

    /**
     * Each request sends a toList() copy, so later edits to this list don't change a request
     * already sent.
     */
    val wxsharedList: MutableList<String> = mutableListOf()

    suspend fun getSharedUsers(homeId: String, status: Int, pageNo: Long, pageSize: Long) =
        homeRepo.getSharedUsers(homeId, status, pageNo, pageSize)

    suspend fun modifySharedUsersStatus(homeId: String, status: Int) =
        homeRepo.modifySharedUsersStatus(homeId, status, wxsharedList.toList())

    suspend fun deleteSharedUsers(homeId: String) = homeRepo.deleteSharedUsers(homeId, wxsharedList.toList())

    suspend fun modifySharedName(id: String, name: String) = homeRepo.modifySharedName(id, name)
}
