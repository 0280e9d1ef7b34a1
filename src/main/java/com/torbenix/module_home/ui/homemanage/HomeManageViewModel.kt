/*
 * Gives the home-management screen the current user's homes and home operations, reading the user
 * id from shared preferences and handing storage and network work to HomeRepo. The fetch, add and
 * cancel calls return cold flows, so nothing runs until they are collected. setListHomesSort
 * instead starts its own IO coroutine and writes sort changes to both home rows and user-home
 * association rows.
 */
package com.torbenix.module_home.ui.homemanage

import android.util.Log

import androidx.lifecycle.ViewModel

import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.UserFamilyAssociation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.net.exception.HttpLocalException
import pers.dpal.common.util.SPUtil

class HomeManageViewModel : ViewModel() {

    val homeRepo = HomeRepo.INSTANCE
    val roomRepo = RoomRepo.INSTANCE

    fun fetchLocalHomes(): Flow<List<Home>> {
        val userId: String = SPUtil.getString(SPUtil.USER_ID)
        return homeRepo.fetchLocalHomes(userId).flowOn(Dispatchers.IO)
    }

    /**
     * Runs only when collected. An empty name throws HttpLocalException to the collector before
     * any repository call.
     */
    suspend fun addHome(homeName: String): Flow<BaseResponse<Home>> = flow {
        if (homeName.isEmpty())
            throw HttpLocalException("请设置家庭名称")
        val userId: String = SPUtil.getString(SPUtil.USER_ID)
        val response = homeRepo.addHome(userId, homeName, "home_01")
        emit(response)
    }

    suspend fun fetchRegister(homeName: String) = addHome(homeName)

    suspend fun cancelSharedHome(homeId: String): Flow<BaseResponse<Boolean>> = flow {
        val userId = SPUtil.getString(SPUtil.USER_ID)
        val account: String = SPUtil.getString("user_account")

        val response = homeRepo.cancelSharedHome(homeId, account, 1)
        emit(response)
    }

    /**
     * Returns once the coroutine is launched, not when the writes finish. A null list and null
     * entries are skipped, and each association that is found takes its home's sort value, which
     * must be non-null for the !! to pass.
     */
    suspend fun setListHomesSort(homes: List<Home?>?) {
        CoroutineScope(Dispatchers.IO).safeLaunch {
            // 1. 先遍历 数组，先更改 中间表中的 位置信息 后 更改
            val list: ArrayList<UserFamilyAssociation> = arrayListOf()

            homes?.forEach { home ->
                if (home != null) {
                    val association = homeRepo
                        .getUserFamilyAssociations(home.userId, home.id, home.appUserHomeRelation)
                    association?.apply {
                        sort = home.sort!!

                        Log.d("foreachSortonHome: ", "${home.name}+++++++++${sort}" )

                        list.add(this)
                    }
                }
            }
            // Home rows are written first, then only the associations that were found.
            homeRepo.updateListHomesWithoutDeal(homes)
            homeRepo.updateUserFamilyAssociationsWithoutDeal(list)
        }
    }
}
