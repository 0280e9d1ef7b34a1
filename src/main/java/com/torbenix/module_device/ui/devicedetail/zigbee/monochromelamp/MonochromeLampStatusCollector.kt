/*
 * Turns each Device from the lamp's flow into two sticky EventBus events: a StatusEntily built
 * from the parsed actions JSON, and a GearEntily. Because the events are sticky, a page that
 * registers later still receives the latest one.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp

import com.torbenix.module_device.entity.GearEntily
import com.torbenix.module_device.entity.StatusEntily
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import org.greenrobot.eventbus.EventBus

/**
 *commet :单色灯数据回调
 **/

class MonochromeLampStatusCollector(val fragment: MonochromeLampFragment) :
    FlowCollector<Device> {

    override suspend fun emit(value: Device) {
        // Gson returns null for null or empty JSON, so the fallback default action keeps the code
        // below free of null checks.
        val action = Gson().fromJson(value.actions, DoubleColorTempAction::class.java)
            ?: DoubleColorTempAction()

        // Both events carry fragment.mDevice, not the emitted value; only value.actions is read
        // here.
        EventBus.getDefault().postSticky(
            StatusEntily(
                action.switchState,
                action.setBrightness.toInt(),
                action.setColorTemperature.toInt(),
                fragment.mDevice
            )
        )

        EventBus.getDefault().postSticky(
            GearEntily(
                fragment.mDevice
            )
        )
    }
}
