package com.torbenix.module_mqtt.entity

/**
 * Reply to a timed-task change ("timedTask", "gateway/timedTask"); code "00" is success.
 */
class MqttDeviceTimedTask {
    var type: String? = null
        private set
    var code: String? = null
        private set
}
