package com.torbenix.module_mqtt.entity

import com.google.gson.JsonElement

/**
 * Device properties as reported; kept key by key, unchanged, so they are stored as sent.
 */
class MqttDeviceProps : HashMap<String, JsonElement>()
