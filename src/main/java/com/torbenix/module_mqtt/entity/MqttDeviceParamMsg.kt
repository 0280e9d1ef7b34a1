/*
 * Carries the fields of a device parameter report. Each starts null and has a private setter, so
 * code outside this class can only read them.
 */
package com.torbenix.module_mqtt.entity

/**
 * Parameters a device reports on `<gatewayMac>_<deviceMac>_param`.
 */
class MqttDeviceParamMsg {
    var deviceMac: String? = null
        private set
    var odIndex: String? = null
        private set
    var deviceType: String? = null
        private set
    var productType: String? = null
        private set
    var spreadingType: String? = null
        private set
    var actions: MqttDeviceAction? = null
        private set
}
