package com.torbenix.module_mqtt.entity

/**
 * Reply to a group operation: type (e.g. "group/clear/all"), mode and result code ("00" success).
 */
class MqttDeviceGroup {
    var type: String? = null
        private set
    var mode: String? = null
        private set
    var code: String? = null
        private set
    var relationId: String? = null
        private set
}
