package com.torbenix.module_mqtt.entity

/**
 * Reply to a relay setting ("relay"); state "00" is success.
 */
class MqttDeviceRelay {
    var type: String? = null
        private set
    var deviceType: String? = null
        private set
    var state: String? = null
        private set
    var controlType: String? = null
        private set
}
