/*
 * Holds one action's device settings as mutable String properties with no behaviour of its own;
 * every property defaults to an empty string, so callers can set only what they need.
 */
package com.torbenix.service_device.deviceaction

/**
 * This is a plain class, not a data class, so it has no generated equals, hashCode or copy.
 */
class VoiceAirConditionerAction(
    var deviceType:String="",//类型
    var template:String="",
    var windAc:String="",
    var illumination:String="",
    var switchCount: String = "",
    var switchStateAc:String="",
    var templateAc:String="",
    var dataType:String="",
    var switchStateB:String="",
    var switchStateA:String="",
    var switchStateD:String="",
    var switchStateC:String="",
    var odIndex :String="",
    var modeAc:String="",
    var sceneTrigger:String="",
    var gatewayMac:String="",
    var sceneCount:String="",
    var spreadingType:String="",
    var deviceMac:String="",
    var humidity:String="",
    var productType:String="",
    var switchState:String="",
)
