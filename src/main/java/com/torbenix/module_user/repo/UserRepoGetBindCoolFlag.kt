/*
 * Builds an AddKuQiEntity from the four arguments and sends it to userApi2.getBindCoolFlag,
 * wrapped in easyRequest inside a coroutineScope.
 */
package com.torbenix.module_user.repo

import com.torbenix.module_user.entity.AddKuQiEntity

import kotlinx.coroutines.coroutineScope

import pers.dpal.common.extension.easyRequest

suspend fun UserRepo.getBindCoolFlagRequest(
        appKey: String, sn: String, name: String, homeIdList: List<String>
) = coroutineScope {
    easyRequest {
        // Inside apply the parameters shadow the entity's same-named properties, so the this.
        // prefix is required to assign the properties rather than the parameters.
        userApi2.getBindCoolFlag(AddKuQiEntity().apply {
            this.appKey = appKey
            this.sn = sn
            this.name = name
            this.homeIdList = homeIdList
        })
    }
}
