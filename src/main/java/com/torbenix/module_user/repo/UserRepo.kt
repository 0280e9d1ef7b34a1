/*
 * Exposes user-account, message, hotel Dueros, voice-assistant and Kuqi operations as suspend
 * functions backed by one shared repository. Each public method switches to Dispatchers.IO and
 * delegates to an extension function on UserRepo, which calls one of two Retrofit services or the
 * user DAO held here. The DAO and both services are internal so those extension functions in this
 * package can reach them. A few calls are wrapped in easyRequest; the rest return the extension's
 * BaseResponse as is.
 */
package com.torbenix.module_user.repo

import com.torbenix.module_user.entity.DuerosHotelParam
import com.torbenix.module_user.entity.KuqiBean
import com.torbenix.module_user.entity.MsgBean
import com.torbenix.module_user.entity.UserMessageEntity
import com.torbenix.module_user.entity.VoiceHome
import com.torbenix.module_user.net.CeRetrofitClient
import com.torbenix.module_user.net.UserRetrofitClient
import com.torbenix.service_user.db.UserDatabase
import com.torbenix.service_user.db.entity.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

/**
 * The private constructor means the only instance is INSTANCE, so every caller shares the same
 * database handle and API services.
 */
class UserRepo private constructor() {

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first accesses build a single UserRepo; the database and
         * both Retrofit services are obtained during that first construction.
         */
        val INSTANCE: UserRepo by  lazy(LazyThreadSafetyMode.SYNCHRONIZED){ UserRepo() }
    }

    /**
     * AppHelper.context must already be set when INSTANCE is first read, because this initializer
     * runs inside the constructor.
     */
    private val db = UserDatabase.getInstance(AppHelper.context)
    /**
     * Internal rather than private so extension functions such as bindOtherPlatformAccountRequest
     * can save users after a successful server call.
     */
    internal val userDao = db.userDao()
    internal val userApi = UserRetrofitClient.apiService
    /**
     * A separate service from userApi; the hotel Dueros add and delete extensions call this one,
     * not userApi.
     */
    internal val userApi2 = CeRetrofitClient.apiService

    /**
     * withContext covers only obtaining the Flow from the DAO; how and where its values are
     * produced later depends on the Flow itself.
     */
    suspend fun fetchUser(id: String): Flow<User?> = withContext(Dispatchers.IO) {
        userDao.getUserById(id)
    }

    suspend fun login(sourceId: String?, sourceType: Int, password: String?, account: String?, openId: String, type: Int): BaseResponse<User> = withContext(Dispatchers.IO) {
        loginRequest(sourceId, sourceType, password, account, openId, type)
    }

    suspend fun logout(): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        logoutRequest()
    }

    suspend fun register(sourceId: String?,account: String,password:String,code:String,openId: String,type: Int): BaseResponse<User> = withContext(Dispatchers.IO) {
        registerRequest(sourceId, account, password,code, openId,type)
    }

    suspend fun modifyUser(appUserId: String?, nickName: String?, imgUrl: String?,gender: String?): BaseResponse<User> = withContext(Dispatchers.IO) {
        modifyUserRequest(appUserId, nickName, imgUrl,gender)
    }

    suspend fun resetPassword(account: String, password: String,code: String?): BaseResponse<String> = withContext(Dispatchers.IO) {
        resetPasswordRequest(account, password,code)
    }

    suspend fun getSmsCode(phoneNumber: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        getSmsCodeRequest(phoneNumber)
    }

    suspend fun fetchMessage(): BaseResponse<UserMessageEntity> = withContext(Dispatchers.IO) {
        // Unlike the other methods, this calls the API service directly inside the class instead
        // of through a Request extension.
        return@withContext easyRequest { userApi.getfetchMessage() }
    }

    suspend fun fetchUnreadMessage(id:String): BaseResponse<String> = withContext(Dispatchers.IO) {
        fetchUnreadMessageRequest(id)
    }

    suspend fun verifyCode(phoneNumber:String,code:String): BaseResponse<String> = withContext(Dispatchers.IO) {
        verifyCodeRequest(phoneNumber,code)
    }

    /**
     * The extension overwrites openidWeiXin or openidQQ on the passed User and stores it through
     * userDao when the server reports success, so the caller's object changes too.
     */
    suspend fun bindOtherPlatformAccount(user: User,openId: String,type: Int):BaseResponse<Boolean> = withContext(Dispatchers.IO){
        easyRequest { bindOtherPlatformAccountRequest(user,openId,type) }
    }

    suspend fun transferHome(userId:String,homeId:String,targetAccount:String,code:String):BaseResponse<Boolean> = withContext(Dispatchers.IO){
        transferHomeRequest(userId,homeId,targetAccount,code)
    }

    suspend fun messageList(messageType: Int, pageNum: Int, pageSize: Int): BaseResponse<MutableList<MsgBean>> = withContext(Dispatchers.IO) {
        messageListRequest(messageType,pageNum,pageSize)
    }

    /**
     * The add and delete calls to userApi2 both go through easyRequest, while get and modify call
     * their extensions directly.
     */
    suspend fun addHotelDueros(param : DuerosHotelParam): BaseResponse<DuerosHotelParam> = withContext(Dispatchers.IO){
        easyRequest { addHotelDuerosRequest(param) }
    }

    suspend fun getHotelDueros(): BaseResponse<List<DuerosHotelParam>> = withContext(Dispatchers.IO){
        getHotelDuerosRequest()
    }

    suspend fun modifyHotelDueros(param : DuerosHotelParam): BaseResponse<DuerosHotelParam> = withContext(Dispatchers.IO){
        modifyHotelDuerosRequest(param)
    }

    suspend fun delHotelDueros(id: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        easyRequest { delHotelDuerosRequest(id) }
    }

    suspend fun getAssistants(): BaseResponse<List<VoiceHome>> = withContext(Dispatchers.IO){
        getAssistantsRequest()
    }

    suspend fun getupdateNureadMessage(messageType:String): BaseResponse<String> = withContext(Dispatchers.IO) {
        getupdateNureadMessageRequest(messageType)
    }

    suspend fun getfetchDeleteMessage(messageType:String): BaseResponse<String> = withContext(Dispatchers.IO) {
        getfetchDeleteMessageRequest(messageType)
    }

    suspend fun getCoolFlag(): BaseResponse<List<KuqiBean>> = withContext(Dispatchers.IO) {
        getCoolFlagRequest()
    }

    suspend fun getSynchronization(id:String): BaseResponse<String> = withContext(Dispatchers.IO) {
        getSynchronizationRequest(id)
    }

    suspend fun setUnBindCoolFlag(id:String): BaseResponse<String> = withContext(Dispatchers.IO) {
        setUnBindCoolFlagRequest(id)
    }

    suspend fun setVerification(sn:String): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        setVerificationRequest(sn)
    }

    /**
     * homeIdList is forwarded unchanged with the appKey, sn and name to bind the device to those
     * homes.
     */
    suspend fun getBindCoolFlag(appKey:String,sn:String,name: String,homeIdList: List<String>): BaseResponse<KuqiBean> = withContext(Dispatchers.IO) {
        getBindCoolFlagRequest(appKey,sn,name,homeIdList)
    }

    /**
     * Renames a bound Kuqi entry by id and replaces its home list with homeIdList.
     */
    suspend fun updateKuQi(id:String,name:String,homeIdList: List<String>):BaseResponse<Boolean> = withContext(Dispatchers.IO){
        updateKuQiRequest(id,name,homeIdList)
    }

    /**
     * selectList and noSelectList are passed as Strings, so callers must encode the lists before
     * calling.
     */
    suspend fun updateAssistants(voiceType:Int,selectList:String,noSelectList:String): BaseResponse<Boolean> = withContext(Dispatchers.IO) {
        updateAssistantsRequest(voiceType,selectList,noSelectList)
    }

}
