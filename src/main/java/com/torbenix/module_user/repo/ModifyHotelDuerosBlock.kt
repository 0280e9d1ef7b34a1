/*
 * Sends the request's param through userApi2.modifyHotelDueros and returns its result.
 */
package com.torbenix.module_user.repo

class ModifyHotelDuerosBlock(private val request: ModifyHotelDuerosRequest) {
    suspend fun invoke() = request.repo.userApi2.modifyHotelDueros(request.param)
}
