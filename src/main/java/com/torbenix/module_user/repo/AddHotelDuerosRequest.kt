/*
 * Forwards a hotel Dueros add request to the second API service.
 */
package com.torbenix.module_user.repo

import com.torbenix.module_user.entity.DuerosHotelParam

internal suspend fun UserRepo.addHotelDuerosRequest(param : DuerosHotelParam) = userApi2.addHotelDueros(param)
