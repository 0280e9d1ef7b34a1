package com.torbenix.module_mqtt.entity

import com.google.gson.JsonElement

/**
 * WiFi curtain report parts; each keeps its fields as reported, so they are stored as sent.
 */
class MqttWifiCurtain {
    class InfoBean : HashMap<String, JsonElement>()

    class Timer {
        class TimerBean {
            class TimerArrayBean : HashMap<String, JsonElement>()
        }
    }
}
