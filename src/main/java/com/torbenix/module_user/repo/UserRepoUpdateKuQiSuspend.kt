/*
 * On the IO dispatcher, packs the id, name and home id list into an UpdateKuQiEntity and sends it
 * through userApi2.updateKuQi.
 */
package com.torbenix.module_user.repo

import com.torbenix.module_user.entity.UpdateKuQiEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("unused")
internal suspend fun UserRepo.updateKuQiRequest(id: String, name: String, homeIdList: List<String>) =
    withContext(Dispatchers.IO) {
        val data = UpdateKuQiEntity()
        data.id = id; data.name = name; data.homeIdList = homeIdList
        userApi2.updateKuQi(data)
    }
