/*
 * Loads one page of cameras for a token and caches it in Room. When the page is non-empty, each
 * camera gets the stored child account id, a name from a second device-list request and any cached
 * snapshot, and then the camera table is replaced inside one transaction.
 */
package com.torbenix.module_oblatix.repo

import androidx.room.withTransaction

import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.net.EzBaseResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pers.dpal.common.util.SPUtil

suspend fun OblatixRepo.fetchCameraList(
    childToken: String,
    pageStart: Int,
    pageSize: Int
): EzBaseResponse<List<OblatixCamera>> = withContext(Dispatchers.IO) {
    val cameraListResponse = oblatixApi.fetchCameraList(
        URL_EZ_CHILD_ACCOUNT_DEVICES,
        childToken,
        pageStart,
        pageSize
    )

    // Only code "200" with at least one camera triggers the device-list request and the rewrite.
    if (cameraListResponse.code == "200" && cameraListResponse.data?.isNotEmpty() == true) {
        val deviceListResponse =
            oblatixApi.fetchCameraDeviceList(URL_EZ_DEVICE_LIST, childToken, pageStart, pageSize)

        /**
         * 摄像头列表数据，需要重新处理后存入数据库
         * 1、配置子账号
         * 2、摄像头名称、截图的处理
         * **/
        db.withTransaction {
            // Read once, so every camera on the page gets the same id.
            val childAccountId = SPUtil.getString("oblatix_child_id")
            cameraListResponse.data!!.forEach { camera ->
                val localCamera = cameraDao.getCamera(camera.deviceSerial)

                camera.accountId = childAccountId
                // If device data is null, names stay as received. If two devices share a serial,
                // the later one's name is kept.
                deviceListResponse.data?.forEach { device ->
                    if (camera.deviceSerial == device.deviceSerial) {
                        camera.channelName = device.deviceName
                    }
                }

                //使用上次缓存的截图
                if (localCamera != null && !localCamera.picUrl.isNullOrEmpty()) {
                    // captureTime is copied together with picUrl, so the two stay paired.
                    camera.picUrl = localCamera.picUrl
                    camera.captureTime = localCamera.captureTime
                }
            }
            // Delete and insert share the transaction, so the table ends up holding exactly this
            // page's cameras.
            cameraDao.deleteAll()
            cameraDao.insertCamera(*cameraListResponse.data!!.toTypedArray())
        }
    }
    // This runs for any code, failures included, so a null data field also empties the table.
    if (cameraListResponse.data.isNullOrEmpty()) {
        cameraDao.deleteAll()
    }
    cameraListResponse
}
