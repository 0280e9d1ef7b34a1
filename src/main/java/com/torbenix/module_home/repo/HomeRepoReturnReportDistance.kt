/*
 * Sends the list of return entities to the home API's report-distance call through easyRequest on
 * the caller's scope.
 */
package com.torbenix.module_home.repo

import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.entity.ReturnEntity
import pers.dpal.common.extension.easyRequest

class HomeRepoReturnReportDistance(
    private val repo: HomeRepo,
    private val returnEntitys: ArrayList<ReturnEntity>,
) {
    suspend fun fetch(scope: CoroutineScope) = scope.easyRequest {
        repo.homeApi.getReturnReportDistance(returnEntitys)
    }
}
