/*
 * Forwards the share screen's requests to the shared HomeRepo.INSTANCE and returns each response
 * unchanged. It keeps no state, so the activity decides what happens on success or failure.
 */
package com.torbenix.module_home.ui.sharemanager

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.repo.HomeRepo

class ShareManageViewModel : ViewModel() {
    private val homeRepo = HomeRepo.INSTANCE

    suspend fun sharedAccounts(homeId: String) = homeRepo.sharedAccountList(homeId)

    suspend fun getSmsCode(account: String) = homeRepo.getSmsCode(account)

    suspend fun shareHome(homeId: String, account: String, code: String) = homeRepo.shareHome(homeId, account, code)

    /** The owner (0) ends the share of [account]. */
    suspend fun cancelShare(homeId: String, account: String) = homeRepo.cancelSharedHome(homeId, account, 0)
}
