/*
 * Inherits every InvitationShareViewModel loader and adds one cancel request. It is built as a
 * cold flow that emits the repository's response once collected.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.temporary.share

import com.torbenix.module_device.ui.devicedetail.zigbee.dsmclock.invitation.share.InvitationShareViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pers.dpal.common.net.BaseResponse

/**
 * The invitation share's loaders, plus cancelling the one-time password.
 */
class TemporaryShareViewModel : InvitationShareViewModel() {
    fun temporaryShareCancel(device: Device): Flow<BaseResponse<String>> = flow {
        emit(deviceRepo.temporaryShareCancel(device))
    }
}
