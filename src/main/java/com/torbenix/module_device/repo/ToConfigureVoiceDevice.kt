/*
 * Builds a CONTROL command for one device and sends it through repo.deviceApi.cmdDeviceDeal inside
 * easyRequest. The type string picks the controlType, and the actions carry the zigbeeMac of a
 * second device, endDevice.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest

internal suspend fun CoroutineScope.toConfigureVoiceDevice(
    repo: DeviceRepo,
    device: Device,
    type: String,
    endDevice: Device
) =
    easyRequest(this) {
        JcSwitchEntity().apply {
            deviceId = device.id
            purpose = "CONTROL"
            controlParam = ControlParamBean().apply {
                actions = Actions()

                // Only intelligence, dimming and curtain map to a command name. Any other type,
                // for example "switch", yields an empty controlType, and the request is still
                // built and sent.
                controlType = when (type) {
                    "intelligence" -> {
                        "SetVirtualIntelligentLamp"
                    }
                    "dimming" -> {
                        "SetVirtualDimmingLamp"
                    }
                    "curtain" -> {
                        "SetVirtualCurtain"
                    }
                    else ->""
                }

                // actions was assigned just above, so neither non-null assertion can fail here.
                actions!!.apply {
                    actions!!.endDeviceMac = endDevice.zigbeeMac
                }
            }

        }.let {
            repo.deviceApi.cmdDeviceDeal(it)

        }
    }
