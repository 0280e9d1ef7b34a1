/*
 * Holds the fields of a lock password reply. Each starts null and can only be read outside this
 * class.
 */
package com.torbenix.module_mqtt.entity

/**
 * Lock password reply ("lock/psd/key").
 */
class MqttLockPwd {
    var type: String? = null
        private set
    var childOd: String? = null
        private set
    var dataType: String? = null
        private set
    var state: String? = null
        private set
}
