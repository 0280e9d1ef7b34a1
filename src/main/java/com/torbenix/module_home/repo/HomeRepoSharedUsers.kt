/*
 * Asks the QR API for one page of a home's shared users filtered by status, using the given page
 * number and size, through easyRequest.
 */
package com.torbenix.module_home.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

class HomeRepoSharedUsers(
    private val repo: HomeRepo,
    private val homeId: String,
    private val status: Int,
    private val pageNo: Long,
    private val pageSize: Long
) {
    suspend fun fetch(scope: CoroutineScope) = scope.easyRequest {
        repo.qRApi.getSharedUsers(
            homeId, status, pageNo, pageSize
        )
    }
}
