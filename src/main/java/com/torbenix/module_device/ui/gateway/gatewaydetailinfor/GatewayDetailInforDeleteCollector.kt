/*
 * Handles the delete-gateway response collected from the activity's delete dialog, taking the MQTT
 * topic names from the activity's shared gateway.
 */
package com.torbenix.module_device.ui.gateway.gatewaydetailinfor

import android.app.Activity
import com.torbenix.module_mqtt.MqttManager
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

/**
 * Shows the server message; only a successful delete unsubscribes the gateway's topics and closes
 * the screen with RESULT_OK.
 */
class GatewayDetailInforDeleteCollector(private val activity: GatewayDetailInforActivity) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // An emission that is not a BaseResponse throws ClassCastException here.
        val bean = value as BaseResponse<*>
        ToastUtils.showToast(bean.msg)
        if (!bean.success) return
        // These are the same three MAC-based topics that unbindGateway drops, for example "A1",
        // "A1_Fhwise" and "zyzn/api/device/A1/#".
        MqttManager.getInstance().unSubscribeTopic(activity.gateway.zigbeeMac!!)
        MqttManager.getInstance().unSubscribeTopic(activity.gateway.zigbeeMac + "_Fhwise")
        MqttManager.getInstance().unSubscribeTopic("zyzn/api/device/${activity.gateway.zigbeeMac}/#")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
