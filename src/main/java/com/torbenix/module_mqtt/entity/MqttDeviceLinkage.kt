package com.torbenix.module_mqtt.entity

/**
 * Reply to a linkage setting ("linkage"); state "00" is success.
 */
class MqttDeviceLinkage {
    var type: String? = null
        private set
    var deviceType: String? = null
        private set
    var state: String? = null
        private set
    var startSwitchState: String? = null
        private set
}
