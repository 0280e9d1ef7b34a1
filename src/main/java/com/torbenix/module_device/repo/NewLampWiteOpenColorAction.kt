/*
 * Sets a lamp's brightness by turning a percentage into the device's brightness scale. It then
 * sends a SetBrightnessPercentageRequest control command for the device id through easyRequest.
 */
package com.torbenix.module_device.repo

import com.torbenix.module_device.entity.blbean.Actions
import com.torbenix.module_device.entity.blbean.ControlParamBean
import com.torbenix.module_device.entity.blbean.JcSwitchEntity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import pers.dpal.common.extension.easyRequest
import java.math.BigDecimal
import kotlin.math.roundToInt

internal class NewLampWiteOpenColorAction(
        private val repo: DeviceRepo,
        private val device: Device,
        private val brightness: Int
) {
    suspend fun execute(scope: CoroutineScope) = easyRequest(scope) {
        JcSwitchEntity().let {
            it.deviceId = device.id
            it.purpose = "CONTROL"
            val controlParamBean = ControlParamBean()
            controlParamBean.controlType = "SetBrightnessPercentageRequest"
            val actions = Actions()
            // percentage (0-100) scaled to the 0-255 brightness range
            val a = BigDecimal(brightness.toDouble().toString())
            // Both BigDecimals are built from strings, so the division works on exact decimal
            // values before it rounds.
            val b = BigDecimal(100.0.toString())
            // The division rounds half up to two decimals, so 57 gives 0.57.
            val d = (a.divide(b, 2, BigDecimal.ROUND_HALF_UP).toDouble())
            // 255 × 0.57 = 145.35, which rounds to 145, while 100 gives 255 and 0 gives 0.
            val e = (255 * d).roundToInt()
            actions.brightness = e
            controlParamBean.actions = actions
            it.controlParam = controlParamBean
            // The command's result is the value of let and therefore of easyRequest.
            repo.deviceApi.cmdDeviceDeal(it)
        }
    }
}
