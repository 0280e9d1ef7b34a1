/*
 * Holds four nullable string fields, each with a private setter, so other Kotlin code can read
 * them but not assign them.
 */
package com.torbenix.module_mqtt.entity

class MqttVoiceDeviceMsg {
    var gatewayMac: String? = null
        private set
    var deviceMac: String? = null
        private set
    var od: String? = null
        private set
    var status: String? = null
        private set
}
