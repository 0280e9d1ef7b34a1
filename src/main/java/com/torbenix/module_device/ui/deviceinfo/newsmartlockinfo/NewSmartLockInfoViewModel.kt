/*
 * Wraps the smart-lock fingerprint repository for an info screen. Fetch, modify and delete each
 * build a cold flow that runs the repository call and emits its single BaseResponse when
 * collected. Nothing runs until a collector subscribes, and each new collection repeats the call.
 * The local fetch instead returns the repository's own flow unchanged.
 */
package com.torbenix.module_device.ui.deviceinfo.newsmartlockinfo

import com.torbenix.module_device.repo.SmartLockFingerprintRepo
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SmartLockFingerprint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

class NewSmartLockInfoViewModel : DeviceInfoViewModel() {
    /**
     * Taken from SmartLockFingerprintRepo.INSTANCE, not created here, so it is shared with other
     * users of that repository.
     */
    private val fingerprintRepo = SmartLockFingerprintRepo.INSTANCE

    // fetching
    fun fetchSmartLockFingerprints(device: Device): Flow<BaseResponse<List<SmartLockFingerprint>>> = flow {
        // Only device.id reaches the repository; the rest of the Device is ignored.
        emit(fingerprintRepo.fetchSmartLockFingerprints(device.id))
    }

    // fetching for localDB
    fun fetchLocalFingerprints(device: Device): Flow<List<SmartLockFingerprint>> = fingerprintRepo.fetchLocalFingerprints(device.id)

    // Modify
    fun modifySmartLockFingerprint(fingerprint: SmartLockFingerprint): Flow<BaseResponse<SmartLockFingerprint>> = flow {
        emit(fingerprintRepo.modifySmartLockFingerprint(fingerprint))
    }

    // Delete
    fun deleteSmartLockFingerprint(fingerprint: SmartLockFingerprint): Flow<BaseResponse<Boolean>> = flow {
        emit(fingerprintRepo.deleteSmartLockFingerprint(fingerprint))
    }
}
