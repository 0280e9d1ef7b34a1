/*
 * Central access to the EZVIZ cameras and their local cache. Calls must run in order.
 * fetchMasterAccountToken stores the master token that createChildAccount and
 * fetchChildAccountToken send. fetchChildAccountToken in turn stores the child token and home id
 * that the camera calls (capture, flip, add, rename, code update) use. Child accounts and cameras
 * are cached in OblatixDatabase. The EZVIZ addresses are rebuilt from the ezviz_url setting on
 * each call, so a changed setting applies to the next request.
 */
package com.torbenix.module_oblatix.repo

import android.app.Application
import android.util.Log
import androidx.paging.PagingSource
import com.torbenix.module_oblatix.bean.EzChildAccountTokenBean
import com.torbenix.module_oblatix.bean.EzCreateAccountBean
import com.torbenix.module_oblatix.bean.EzPicUrlBean
import com.torbenix.module_oblatix.bean.EzStatusBean
import com.torbenix.module_oblatix.bean.ServiceChildAccountId
import com.torbenix.module_oblatix.db.OblatixDatabase
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.db.entity.OblatixChildAccount
import com.torbenix.module_oblatix.net.EzBaseResponse
import com.torbenix.module_oblatix.net.OblatixApiService
import com.torbenix.module_oblatix.net.OblatixRetrofitClient
import com.torbenix.service_user.db.entity.User
import com.videogo.openapi.EZOpenSDK
import kotlinx.coroutines.flow.Flow
import pers.dpal.common.app.AppHelper
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil
import java.security.MessageDigest

/** The EZVIZ open platform's address: the `ezviz_url` setting, else EZVIZ's own. */
private fun ezUrl(path: String): String =
    SPUtil.getString(OblatixRepo.EZVIZ_URL).ifEmpty { "https://open.ys7.com/" } + path

/**
 * Getters rather than stored values, so each read uses the current setting. The path is appended
 * directly, so a custom ezviz_url must end with a slash, as the default does.
 */
internal val URL_EZ_CREATE_CHILD_ACCOUNT get() = ezUrl("api/lapp/ram/account/create")
internal val URL_EZ_CHILD_ACCOUNT_TOKEN get() = ezUrl("api/lapp/ram/token/get")
internal val URL_EZ_CHILD_ACCOUNT_DEVICES get() = ezUrl("api/lapp/camera/list")
internal val URL_EZ_DEVICE_LIST get() = ezUrl("api/lapp/device/list")
internal val URL_EZ_DEVICE_CAPTURE get() = ezUrl("api/lapp/device/capture")
internal val URL_EZ_DEVICE_FLIP get() = ezUrl("api/lapp/device/ptz/mirror")
internal val URL_EZ_ALARM_SOUND get() = ezUrl("api/lapp/device/alarm/sound/set")
internal val URL_EZ_DEVICE_ADD get() = ezUrl("api/lapp/device/add")
internal val URL_EZ_DEVICE_NAME get() = ezUrl("api/lapp/device/name/update")

class OblatixRepo private constructor() {

    companion object {
        /** Setting: the EZVIZ open platform's base URL. */
        const val EZVIZ_URL = "ezviz_url"

        /** Setting: the app key the EZVIZ SDK is set up with. */
        const val EZVIZ_APP_KEY = "ezviz_app_key"

        /**
         * Built once on first use under a lock. The private constructor keeps this the only
         * instance.
         */
        val INSTANCE: OblatixRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OblatixRepo()
        }
    }

    val oblatixApi: OblatixApiService get() = OblatixRetrofitClient.INSTANCE.apiService

    // Opened on first use with the application context from AppHelper.
    val db: OblatixDatabase by lazy { OblatixDatabase.getInstance(AppHelper.getContext()) }

    val cameraDao get() = db.cameraDao()

    // Changed only by a successful fetchMasterAccountToken. createChildAccount and
    // fetchChildAccountToken send whatever it holds at the time.
    private var masterToken = ""

    /** The access token of the child account whose cameras are shown. */
    var childToken = ""
        private set

    // The home of the child account whose token was last fetched. updateVideoCode sends it.
    private var homeId = ""

    /** Sets up the EZVIZ SDK with the app key from the settings; false when there is none. */
    fun initSdk(application: Application): Boolean =
        EZOpenSDK.initLib(application, SPUtil.getString(EZVIZ_APP_KEY)).also {
            // initLib's result is returned as is. A false result is only logged and is not
            // retried.
            if (!it) Log.e("OblatixRepo", "EZVIZ SDK not set up: no app key in setting $EZVIZ_APP_KEY")
        }

    suspend fun fetchMasterAccountToken(): BaseResponse<String> =
        oblatixApi.fetchMasterAccountToken().also {
            // The token is kept only when the call succeeds with data, so a failed call leaves the
            // previous token in place.
            if (it.success && it.dataObject != null) masterToken = it.dataObject
        }

    // Reads only the local cache and returns null until fetchChildAccountToken has stored this
    // home's account.
    suspend fun fetchLocalChildAccount(homeId: String): OblatixChildAccount? =
        db.childAccountDao().getChildAccount(homeId)

    suspend fun fetchChildAccount(homeId: String): BaseResponse<ServiceChildAccountId> =
        oblatixApi.fetchChildAccountId(homeId)

    /** Creates the home's child account under the master account and tells the app's server about it. */
    suspend fun createChildAccount(user: User, homeId: String): EzBaseResponse<EzCreateAccountBean> {
        // The password is the lowercase hex MD5 of the app key, "#" and the user id. Each byte
        // becomes two hex digits (0x0a gives "0a"), giving 32 characters, so the same user and key
        // always give the same password.
        val password = MessageDigest.getInstance("MD5")
            .digest("${SPUtil.getString(EZVIZ_APP_KEY)}#${user.id}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        // The account name is the user's account, an underscore and the home id, so each user and
        // home pair gets its own name.
        val response = oblatixApi.createChildAccount(URL_EZ_CREATE_CHILD_ACCOUNT, masterToken, "${user.account}_$homeId", password)
        // Only an EZVIZ code of "200" saves the new id to the app's server. The save's own answer
        // is not checked, and this line expects a 200 answer to carry data.
        if (response.code == "200") oblatixApi.saveChildAccountId(response.data!!.accountId, homeId)
        return response
    }

    /** The child account's token; kept with the account and handed to the SDK. */
    suspend fun fetchChildAccountToken(acc: OblatixChildAccount): EzBaseResponse<EzChildAccountTokenBean> {
        val response = oblatixApi.fetchChildAccountToken(URL_EZ_CHILD_ACCOUNT_TOKEN, masterToken, acc.accountId)
        // On success it sets, in this order, the in-memory token and home, the cached account row
        // (replaced by homeId), the account id in the oblatix_child_id setting, and the SDK's
        // token. A failed call changes none of these.
        if (response.code == "200" && response.data != null) {
            childToken = response.data.accessToken
            homeId = acc.homeId
            // acc is changed in place, so the caller's object carries the new token as well.
            acc.accessToken = childToken
            db.childAccountDao().insertChildAccount(acc)
            SPUtil.putString("oblatix_child_id", acc.accountId)
            EZOpenSDK.getInstance()?.setAccessToken(childToken)
        }
        return response
    }

    /** Takes a new snapshot of [camera] and keeps its address with the camera. */
    suspend fun fetchOblatixCameraCapture(camera: OblatixCamera): EzBaseResponse<EzPicUrlBean> {
        // Sends the current childToken, so fetchChildAccountToken must have succeeded first.
        val response = oblatixApi.getEzDeviceCapture(URL_EZ_DEVICE_CAPTURE, childToken, camera.deviceSerial, camera.channelNo)
        if (response.code == "200" && response.data != null) {
            camera.picUrl = response.data.picUrl
            camera.captureTime = System.currentTimeMillis()
            // The camera is updated in place and saved with REPLACE, so a Flow from getCameras
            // emits the new picture. captureTime comes from the phone's clock.
            cameraDao.insertCamera(camera)
        }
        return response
    }

    // Two views of the same cached rows: a PagingSource that reads by offset, and a Flow that
    // emits the full sorted list again on each table change.
    fun fetchLocalCameraPagingSource(accountId: String): PagingSource<Int, OblatixCamera> =
        cameraDao.getCamerasPagingSource(accountId)

    fun fetchLocalCameraPagingSource2(accountId: String): Flow<List<OblatixCamera>> = cameraDao.getCameras(accountId)

    suspend fun fetchVideoCode(camera: OblatixCamera): BaseResponse<String> = oblatixApi.getVideoCode(camera.deviceSerial)

    // Sends camera.code as it is stored, along with the homeId from the last successful token
    // fetch.
    suspend fun updateVideoCode(camera: OblatixCamera): BaseResponse<String> =
        oblatixApi.updateVideoCode(camera.deviceSerial, camera.code, homeId)

    suspend fun setEzDeviceFlip(camera: OblatixCamera): EzBaseResponse<EzStatusBean> =
        oblatixApi.setEzDeviceFlip(URL_EZ_DEVICE_FLIP, childToken, camera.deviceSerial, camera.channelNo, 0)

    // Unlike the other camera calls, it takes the token from its caller instead of using
    // childToken.
    suspend fun setCameraAlarmSoundState(token: String, serial: String, type: Int): EzBaseResponse<*> =
        oblatixApi.setAlarmSound(URL_EZ_ALARM_SOUND, token, serial, type)

    /** Adds the camera [serial] (with the code on its label) to the child account, under [name]. */
    suspend fun addCamera(serial: String, validateCode: String, name: String): EzBaseResponse<*> {
        // The add must return "200" before the rename is tried. A failed add returns its own
        // answer. After a successful add the rename's answer is returned, so a failed rename still
        // leaves the camera added.
        val added = oblatixApi.addOblatixDevice(URL_EZ_DEVICE_ADD, childToken, serial, validateCode)
        if (added.code != "200") return added
        return oblatixApi.modifyEzDeviceName(URL_EZ_DEVICE_NAME, childToken, serial, name)
    }
}
