/*
 * Holds the home detail screen's current home id and home, reads homes from the local store
 * through HomeRepo, and wraps the modify, unshare and delete requests as cold flows that run only
 * when collected. fetchLocalHomeFlowList caches the entry matching homeId into home, and
 * modifyHome later sends that cached home, so homeId must be set and home filled before modifyHome
 * is collected.
 */
package com.torbenix.module_home.ui.homedetail

import androidx.lifecycle.ViewModel
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_home.db.entity.Home
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.net.exception.HttpLocalException
import pers.dpal.common.util.SPUtil

class HomeDetailViewModel : ViewModel() {
    val homeRepo = HomeRepo.INSTANCE
    val roomRepo = RoomRepo.INSTANCE

    var homeId: String? = null
        /**
         * Renaming the JVM setter lets setHomeId below exist without a signature clash.
         */
        @JvmName("homeId") set
    fun setHomeId(id: String?) { homeId = id }
    var home: Home? = null
        @JvmName("home") get
        @JvmName("home") set
    fun getHome() = home
    fun setHome(home: Home?) { this.home = home }


    fun fetchLocalHome(homeId: String): Flow<Home> {
        return homeRepo.fetchLocalHome(homeId)
    }

    fun fetchLocalHomeNoFlow(): Flow<Home> {
        // Uses the home id stored in SPUtil rather than the homeId field.
        val string = SPUtil.getString(SPUtil.HOME_ID)
        return homeRepo.fetchLocalHome(string)
    }

    @get:JvmName("myUserHomeNumber")
    val myUserHomeNumber: Flow<List<Home>> get() = getMyUserHomeNumber()

    fun getMyUserHomeNumber(): Flow<List<Home>> {
        val string = SPUtil.getString(SPUtil.USER_ID)
        return homeRepo.fetchLocalMyUserHomeNumber(string)
    }


    /**
     * Each time the local list emits, every entry whose id equals homeId is cached into home and
     * emitted, so collectors may receive the same home repeatedly.
     */
    fun fetchLocalHomeFlowList(): Flow<Home> = flow {
        // Errors from the local query are ignored
        homeRepo.fetchLocalHomeFlowList().catch {
        }.collect {
            it.forEach {
                if (it!!.id == homeId) {
                    home = it
                    emit(it)
                }
            }
        }
    }

    fun getMyHomeNoFlow(homeId: String): Home? {
        return homeRepo.fetchLocalHomeNoFlow(homeId)
    }



    suspend fun modifyHome(): Flow<BaseResponse<Boolean>> {
        return flow {
            // Ends the flow with HttpLocalException before any request when home is null or its
            // name is empty.
            if (home?.name.isNullOrEmpty()) throw HttpLocalException("请设置家庭名称")
            emit(homeRepo.modifyHome(home!!))
        }
    }


    suspend fun cancelSharedHome(homeId: String): Flow<BaseResponse<Boolean>> {
        return flow {
            val userId = SPUtil.getString(SPUtil.USER_ID)
            val userAccount = SPUtil.getString("user_account")
            emit(homeRepo.cancelSharedHome(homeId, userAccount, 1))
        }
    }

    suspend fun deleteHome(homeId: String): Flow<BaseResponse<Boolean>> {
        return flow {
            emit(homeRepo.deleteHome(homeId))
        }
    }


}
