package com.torbenix.module_device.ui.gateway.gatewaydetailinfor

import android.app.Activity
import com.torbenix.module_mqtt.MqttManager
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

/**
 * Runs on any emitted value, success or not: unsubscribes the gateway's topics, shows the server
 * message and closes the screen with RESULT_OK.
 */
class GatewayDetailInforDeleteCollector(private val activity: GatewayDetailInforActivity) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws if the flow emits anything other than a BaseResponse.
        val bean = value as BaseResponse<*>
        MqttManager.getInstance().unSubscribeTopic(activity.gateway.zigbeeMac!!)
        MqttManager.getInstance().unSubscribeTopic(activity.gateway.zigbeeMac + "_Fhwise")
        MqttManager.getInstance().unSubscribeTopic("zyzn/api/device/${activity.gateway.zigbeeMac}/#")
        ToastUtils.showToast(bean.msg)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
