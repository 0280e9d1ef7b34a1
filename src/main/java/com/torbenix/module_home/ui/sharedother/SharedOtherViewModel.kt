package com.torbenix.module_home.ui.sharedother

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.repo.HomeRepo

class SharedOtherViewModel : ViewModel() {
    /** A code a WeChat user scans in the mini program to join the home; it lapses after [expire] seconds. */
    suspend fun shareCode(homeId: String, expire: Long) = HomeRepo.INSTANCE.wxToken(homeId, expire)
}
