package com.torbenix.module_mqtt.entity

/**
 * Lock report; dataType "00" is a door opened.
 */
class MqttLockAction {
    var odIndex: String? = null
        private set
    var deviceType: String? = null
        private set
    var productType: String? = null
        private set
    var dataType: String? = null
        private set
}
