/*
 * Creates a SolVoiceAddVirtualGroupRequest from this repo, the device, the end group and the type,
 * and runs it inside easyRequest on the given scope.
 */
package com.torbenix.module_device.repo

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

suspend fun DeviceRepo.solVoiceAddVirtualGroupRequest(
    scope: CoroutineScope,
    device: Device,
    endGroup: Group,
    type: String
) = easyRequest(scope, {

    // A new request object is built for each call and invoked at once through the trailing
    // parentheses.
    SolVoiceAddVirtualGroupRequest(
        this,
        device,
        endGroup,
        type
    )()

})
