/*
 * Keeps one shared repository that joins a Room database of homes and user-home associations with
 * two Retrofit services. Local reads return Room Flows or plain lists straight from the DAOs.
 * Network calls switch to Dispatchers.IO and go through easyRequest, and some successful calls
 * also update the local tables. Several calls hand this repository and the current coroutine scope
 * to HomeRepo* helper objects. Batch updates each run inside one Room transaction.
 */
package com.torbenix.module_home.repo

import androidx.room.withTransaction

import com.torbenix.module_home.bean.HomeDelegate
import com.torbenix.module_home.bean.ShareHomeBean
import com.torbenix.module_home.bean.SharedAccount
import com.torbenix.module_home.net.HomeRetrofitClient
import com.torbenix.module_home.net.QRcodeRetrofitClient
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.UserFamilyAssociation

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

import pers.dpal.common.app.AppHelper
import pers.dpal.common.entity.ReturnEntity
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.AESUtils
import pers.dpal.common.util.SPUtil

class HomeRepo private constructor() {
    //单例
    companion object {
        /**
         * The SYNCHRONIZED lazy delegate builds exactly one instance even if threads race on first
         * access; the private constructor blocks any other instance.
         */
        val INSTANCE: HomeRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HomeRepo() }
    }

    /**
     * The database is opened with the application context when the singleton is first created.
     * Internal visibility lets other classes in the module, such as the helpers given
     * this@HomeRepo, reach the DAOs and APIs.
     */
    internal val db: HomeDatabase = HomeDatabase.getInstance(AppHelper.getContext())
    internal val homeDao = db.homeDao()
    internal val userFamilyAssociationDao = db.userFamilyAssociationDao()
    internal val homeApi = HomeRetrofitClient.apiService
    internal val qRApi = QRcodeRetrofitClient.apiService

    fun fetchLocalHomes(userId: String) :  Flow<List<Home>>  {
        return   homeDao.getHomes(userId)
    }

    //获取当前家庭
    fun fetchLocalHome(homeId: String) : Flow<Home> {
        return   homeDao.getHome(homeId)
    }

    //获取本地家庭列表
    fun fetchLocalAllHome(userId: String) :  Flow<List<Home>>  {
        return   homeDao.getAllHome(userId)
    }
    //获取本地用户家庭列表
    fun fetchLocalMyUserHomeNumber(userId: String) :  Flow<List<Home>>  {
        return   homeDao.getUserHome(userId)
    }

    fun fetchLocalHomeFlowList() : Flow<List<Home>> {
        // Only this list query gets flowOn(Dispatchers.IO); the other Flow reads return the DAO
        // flow unchanged.
        return   homeDao.getHomeFlowList().flowOn(Dispatchers.IO)
    }

    //获取本地家庭（非Flow）
    fun fetchLocalHomeNoFlow(homeId: String) :  Home? {
        // Not suspending, so the query runs on whatever thread calls it.
        return   homeDao.getHomeNoFlow(homeId)
    }

    fun fetchLocalHomeList(): List<Home> {
        // The user id is read from SPUtil on each call, so a later login change is picked up.
        return homeDao.getHomeList(SPUtil.getString(SPUtil.USER_ID))
    }

    suspend fun getReturnReportDistance(
        returnEntitys: ArrayList<ReturnEntity>
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        // The scope created by withContext is passed in, so the helper's request runs on the IO
        // dispatcher.
        HomeRepoReturnReportDistance(this@HomeRepo, returnEntitys).fetch(this)
    }

    suspend fun fetchHomes(appUserId: String): BaseResponse<List<Home>> = withContext(Dispatchers.IO) {
        HomeRepoFetchHomes(this@HomeRepo, appUserId).fetch(this)
    }

    //获取用户家庭关联
    suspend fun getUserFamilyAssociations(
        userId:String?,
        homeId:String?,
        appUserHomeRelation:Int
    ):UserFamilyAssociation? {
        // If either id is missing, no query runs and null is returned.
        if (userId == null || homeId == null) return null
        return   userFamilyAssociationDao.getUserFamilyAssociations(userId,homeId,appUserHomeRelation)
    }

    suspend fun addHome(
        appUserId: String,
        name: String,
        imgUrl: String,
    ): BaseResponse<Home> = withContext(Dispatchers.IO) {
            easyRequest( this) {
                val addHomeResponse = homeApi.addHome(appUserId,name,imgUrl)
                // On success the home list is fetched again from the server so local data includes
                // the new home. The refresh result is discarded, and the caller always gets the
                // add response.
                if (addHomeResponse.success){
                   fetchHomes(appUserId)
                }
                addHomeResponse
            }
    }

    suspend fun modifyHome(
        home: Home
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        // The local row is updated only when the server reports success; on failure the database
        // is left as it was.
        easyRequest(this) {
            homeApi.modifyHome(home)
        }.also { if (it.success) homeDao.updateHomes(home) }
    }

    suspend fun deleteHome(
        homeId: String
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            deleteHomeRequest(homeId)
        }
    }

    suspend fun deleteLocalHome(
        homeId: String
    )  {
        withContext(Dispatchers.IO) {
            // Only the current user's association with this home is removed, and then the home row
            // itself.
            val userId = SPUtil.getString(SPUtil.USER_ID)
            userFamilyAssociationDao.deleteUserFamilyAssociation(userId, homeId)
            homeDao.delete(homeId)
        }
    }


    suspend fun sharedAccountList(
        homeId: String
    ):BaseResponse<List<SharedAccount>> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            homeApi.sharedAccountList(homeId)
        }
    }

    suspend fun wxToken(
        homeId: String,
        expire: Long
    ):BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            // The home id and expiry are passed to the QR-code service as given.
            qRApi.wxToken(homeId, expire)
        }
    }

    suspend fun getSharedUsers(
        homeId: String,
        status: Int,
        pageNo: Long,
        pageSize: Long
    ):BaseResponse<List<ShareHomeBean>> = withContext(Dispatchers.IO) {
        HomeRepoSharedUsers(this@HomeRepo, homeId, status, pageNo, pageSize).fetch(this)
    }

    suspend fun modifySharedUsersStatus(
        homeId: String,
        status: Int,
        wxUserId: List<String>
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            homeApi.modifySharedUsersStatus(homeId, status, wxUserId)
        }
    }

    suspend fun deleteSharedUsers(
        homeId: String,
        wxUserId: List<String>
    ): BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            deleteSharedUsersRequest(homeId, wxUserId)
        }
    }

    suspend fun modifySharedName(
        id: String,
        name: String
    ):BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            homeApi.modifySharedName(id, name)
        }
    }

    suspend fun getSmsCode(phone: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            // The phone number is encrypted with AESUtils before it leaves the device.
            homeApi.getSmsCode(AESUtils.encrypt(phone))
        }
    }

    suspend fun shareHome(
        homeId: String,
        targetAccount: String,
        code: String
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            homeApi.shareHome(homeId, targetAccount, code)
        }
    }

    suspend fun cancelSharedHome(
        homeId: String,
        account: String,
        masterOrSelf: Int
    ):BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        easyRequest(this) {
            cancelSharedHomeRequest(homeId, account, masterOrSelf)
        }
    }


    suspend fun updateHomesWithoutDeal( homes: List<HomeDelegate?>?) {
        // Update all homes inside one Room transaction
            db.withTransaction {
        homes?.forEach {
            // A null list is a no-op. A null element or a null home throws here, which aborts the
            // whole batch.
            homeDao.updateHomeWithoutDeal(*arrayOf(it?.home!!))
        }
            }
    }
    suspend fun updateUserFamilyAssociationsWithoutDeal(
        userFamilyAssociations: List<UserFamilyAssociation?>?
    ) {
        db.withTransaction {
            userFamilyAssociations?.forEach{
                // Unlike the home batches, null entries are skipped instead of failing the
                // transaction.
                it?.let { it1 -> userFamilyAssociationDao.updateUserFamilyAssociationsWithoutDeal(it1) }
            }
        }
    }

    suspend fun updateListHomesWithoutDeal( homes: List<Home?>?) {
        // Update all homes inside one Room transaction
        db.withTransaction {
            homes?.forEach {
                // A null entry throws and rolls back every update in the batch.
                homeDao.updateHomeWithoutDeal(*arrayOf(it!!))
            }
        }
    }
}
