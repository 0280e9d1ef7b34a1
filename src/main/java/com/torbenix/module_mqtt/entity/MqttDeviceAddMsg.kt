package com.torbenix.module_mqtt.entity

/**
 * A device joined the gateway.
 */
class MqttDeviceAddMsg {
    var gateway_mac: String? = null
        private set
    var device_mac: String? = null
        private set
}
