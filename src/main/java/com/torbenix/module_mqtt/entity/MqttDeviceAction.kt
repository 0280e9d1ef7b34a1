/*
 * Holds one device's reported state, nearly all of it as nullable strings, numeric readings
 * included. Most properties have private setters and the class itself assigns none of them, so
 * other Kotlin code can only read them. The exceptions are the air-conditioner fields,
 * switchCount, sceneCount and fanSpeed, which any caller can assign.
 */
package com.torbenix.module_mqtt.entity

class MqttDeviceAction {

    var controlType: String? = null
        private set

    var alarmState: String? = null
        private set

    var lock: String? = null
        private set

    var cardState: String? = null
        private set

    var sosState: String? = null
        private set

    var motorState: String? = null
        private set

    var deviceStatus: String? = null
        private set

    var position: String? = null
        private set

    var electricity: String? = null
        private set

    var time: String? = null
        private set

    var mode: String? = null
        private set

    /**
     * 空调配置
     * - windAc: 风速
     * - switchStateAc: 开关状态
     * - templateAc: 设置温度
     * - modeAc: 模式
     */
    var windAc: String = ""
    var switchStateAc: String = ""
    var templateAc: String = ""
    var modeAc: String = ""
    var idType: String? = null
        private set

    var userId: String? = null
        private set

    /**
     * Starts as the text "0" rather than null, so readers always get a string even when no count
     * was reported; it is text, not a number, and must be parsed before any arithmetic.
     */
    var switchCount: String = "0"

    /**
     * Same as switchCount: it defaults to "0" and any caller can replace it.
     */
    var sceneCount: String = "0"

    // 遥控开关,多键开关,模块开关
    var switchState: String? = null
        private set

    var motorTimeParameter: String? = null
        private set
    var reportType: String? = null
        private set
    var errorCode: String? = null
        private set

    var fangChaiState: String? = null
        private set

    var tamperState: String? = null
        private set
    var duration: String? = null
        private set

    /**
     * Unlike the flat string fields, this holds a nested MqttDeviceProps object.
     */
    var props: MqttDeviceProps? = null
        private set

    // 温湿度传感器
    var humidity: String? = null
        private set

    var temperature: String? = null
        private set

    var delayTime: String? = null
        private set
    var nightLightTime: String? = null
        private set

    // 多键开关配置
    var multiSwitchStates: String? = null
        private set

    var setTemperature: String? = null
        private set
    var setBrightness: String? = null
        private set

    var nowTemplate: String? = null
        private set
    var setColorTemperature: String? = null
        private set
    var lightState: String? = null
        private set
    var modeState: String? = null
        private set

    var speed: String? = null
        private set
    var gonglv: String? = null
        private set
    var dianya: String? = null
        private set
    var dianliu: String? = null
        private set
    var dianliang: String? = null
        private set

    var nowHumidity: String? = null
        private set

    // WiFi窗帘
    var wifiCurtainInfo: MqttWifiCurtain.InfoBean? = null
        private set
    var timerArray: List<MqttWifiCurtain.Timer.TimerBean.TimerArrayBean>? = null
        private set
    var temp: String? = null
        private set

    var workState: String? = null
        private set
    var laterTime: String? = null
        private set

    var actualTemp: String? = null
        private set
    var indoorTemperature: String? = null
        private set
    /**
     * It lacks the private setter its neighbours have, so any caller may overwrite it.
     */
    var fanSpeed: String? = null

    var voltage: String? = null
        private set
    var activePower: String? = null
        private set
    var totalActivePower: String? = null
        private set
    var windSpeed: String? = null
        private set
    var spreadingType: String? = null
        private set

    // 温湿度传感器
    var humidityAlarm: String? = null
        private set
    var humidityAlarmTop: String? = null
        private set
    var humidityAlarmGorge: String? = null
        private set
    var tempAlarm: String? = null
        private set
    var tempAlarmTop: String? = null
        private set
    var tempAlarmGorge: String? = null
        private set

    // mac列表
    var acAddressList: List<String>? = null
        private set
    var acAddress: String? = null
        private set
}
