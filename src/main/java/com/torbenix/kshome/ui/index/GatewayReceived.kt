/*
 * Stores the received gateway on the fragment and moves the three MQTT topic subscriptions to it.
 * The three topics are the zigbee MAC, the MAC plus "_Fhwise", and a device wildcard under it. A
 * null gateway still clears the stored gateway but leaves the subscriptions as they are.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.entity.Gateway

internal suspend fun IndexFragment.onGatewayReceived(gateway: Gateway?) {
    this.gateway = gateway
    gateway?.run {
        // The previous gateway's topics are dropped first, so they do not stay subscribed after a
        // switch.
        if (sharegateway != null) {
            MqttManager.getInstance().unSubscribeTopic(sharegateway!!.zigbeeMac!!)
            MqttManager.getInstance().unSubscribeTopic(sharegateway!!.zigbeeMac!! + "_Fhwise")
            MqttManager.getInstance().unSubscribeTopic("zyzn/api/device/" + sharegateway!!.zigbeeMac!! + "/#")
            sharegateway = null
        }
        // If the relation is not 1, sharegateway stays null and no topics remain subscribed.
        if (home?.appUserHomeRelation == 1) {
            sharegateway = this
            MqttManager.getInstance().subscribeTopic(this.zigbeeMac!!)
            MqttManager.getInstance().subscribeTopic(this.zigbeeMac!! + "_Fhwise")
            MqttManager.getInstance().subscribeTopic("zyzn/api/device/" + zigbeeMac!! + "/#")
        }
    }
}
