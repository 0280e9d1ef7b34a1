/*
 * Forwards a hotel Dueros delete by id to the second API service.
 */
package com.torbenix.module_user.repo

internal suspend fun UserRepo.delHotelDuerosRequest(id: String) = userApi2.delHotelDueros(id)
