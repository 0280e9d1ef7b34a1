/*
 * Holds four nullable string fields that other Kotlin code can read but never assign, since each
 * setter is private.
 */
package com.torbenix.module_mqtt.entity

class MqttDeviceHuman {

    var type: String? = null
        private set

    var zigbeeMac: String? = null
        private set

    var dataType: String? = null
        private set

    var state: String? = null
        private set
}
