/*
 * Maps raw device fields to Chinese display labels: a Zigbee device's od code becomes a product
 * name, and two-character codes become air-conditioning mode and fan-speed names. Each function is
 * a stateless when-lookup in the companion object, so callers use them without an instance.
 * Unknown inputs give an empty string for the device name and "未知" for mode and speed.
 */
package com.torbenix.module_device.util

import com.torbenix.service_device.db.entity.Device

/**
 * Holds no state of its own; all behaviour lives in the companion object.
 */
class DeviceNameUtil {

    companion object {
        /**
         * 获取设备名称
         */
        fun getZigbeeDeviceName(device: Device): String {
            // Matching is exact and case-sensitive on the whole od string: "0FBE0702" yields
            // "烟雾传感器", while "0fbe0702" falls to else and yields "". Several codes share one
            // label, so the result cannot be mapped back to a unique od; for example, 0FBE0202 and
            // 0FBE0203 both give 指纹锁.
            return when (device.od) {
                "0FBE0102" -> {
                    // For this code and for 0FBE0402 the label also depends on imgUrl, which must
                    // be non-null here because !! throws NullPointerException otherwise. An imgUrl
                    // containing "duomi" gives 门窗磁, and any other gives 智能门磁.
                    if (device.imgUrl!!.contains("duomi")) "门窗磁" else "智能门磁"
                }
                "0FBE0702" -> {
                    "烟雾传感器"
                }
                "0FBE0402" -> {
                    // Same imgUrl substring test as the door-sensor case: "maileke" anywhere in
                    // the URL selects the longer label.
                    if (device.imgUrl!!.contains("maileke")) "人体红外移动传感器" else "人体红外传感器"
                }
                "0FBE0502" -> {
                    "水浸传感器"
                }
                "0FBE0802" -> {
                    "魔幻开关"
                }
                "0FBEA002" -> {
                    "温湿度传感器"
                }
                "0FC80102" -> {
                    "单项电表"
                }
                "0FC80302" -> {
                    "三项电表"
                }
                "0FAB0602" -> {
                    "四路面板"
                }
                "0FAA0510" -> {
                    "86开关插座"
                }
                "0FAA0511" -> {
                    "移动开关插座"
                }
                "0FAA0502" -> {
                    "一路面板"
                }
                "0FAB0202" -> {
                    "八路控制器"
                }
                "0FAA0213" -> {
                    "机械手控制器"
                }
                "0FBE0202" -> {
                    "指纹锁"
                }
                "0FBE0203" -> {
                    "指纹锁"
                }
                "0FB40102" -> {
                    "温湿度传感器"
                }
                "0FAC0302" -> {
                    "地暖面板"
                }
                "0FAA0804" -> {
                    "四路面板"
                }
                "0FAC0202" -> {
                    "空调面板"
                }
                "0FAA0902" -> {
                    "声光报警器"
                }
                "0FAA0B02" -> {
                    "多彩灯"
                }
                "0FAA0C02" -> {
                    "晾衣架"
                }
                "0FAA8102" -> {
                    "燃气探测器"
                }
                "0FAA8103" -> {
                    "一氧化碳探测器"
                }
                "0FAA8104" -> {
                    "烟雾传感器"
                }
                "0FAA8106" -> {
                    "插卡取电"
                }
                "0FAA8105" -> {
                    "86型人体感应面板"
                }
                "0FAA8A02" -> {
                    "场景面板"
                }
                "0FAA8A03" -> {
                    "液晶场景面板"
                }
                "0FAA8A04" -> {
                    "智能场景面板"
                }
                "0FAA8A05" -> {
                    "场景面板(极享版)"
                }
                "0FAA8A06" -> {
                    "四路场景面板"
                }
                "0FAA8A07" -> {
                    "魔幻场景"
                }
                "0FAA8A08" -> {
                    "随意贴"
                }
                "0FAA8A09" -> {
                    "多功能开关"
                }
                "0FAA8A10" -> {
                    "六路场景面板"
                }
                "0FAA0702" -> {
                    "三路面板"
                }
                "0FAA0211" -> {
                    "推拉开窗器"
                }
                "0FE60211" -> {
                    "平移开窗器"
                }
                "0FE60209" -> {
                    "静音窗帘"
                }
                "0FE60210" -> {
                    "智能窗帘"
                }
                "0FE60203" -> {
                    "音乐背景器"
                }
                "0FE60202" -> {
                    "智能空调管家"
                }
                "0FAA0704" -> {
                    "三路面板"
                }
                "0FAA0202"->{
                    "强电控制盒"
                }
                "0FAA0203"->{
                    "弱电控制盒"
                }
                "0FE60206"->{
                    "取暖器"
                }
                "0FC80403"->{
                    "16A插座"
                }
                "0FC80402"->{
                    "10A插座"
                }
                "0FAA0604"->{
                    "二路面板"
                }
                "0FAA0602"->{
                    "二路面板"
                }
                "0FAA0504"->{
                    "一路面板"
                }

                else -> {
                    ""
                }
            }
        }


        /**
         * 获取模式名称
         */
        fun getModeValue(value : String?):String{
            // value is nullable, and null, like any string outside the four codes such as "03",
            // returns "未知". Comparison is on exact strings, so "1" does not match "01".
            return when(value){
                "01"->{
                    "制冷"
                }
                "02"->{
                    "除湿"
                }
                "04"->{
                    "送风"
                }
                "08"->{
                    "制热"
                }
                else ->{
                    "未知"
                }
            }
        }

        /**
         * 获取风速名称
         */
        fun getSpeedValue(value : String?):String{
            // Only "01", "02" and "04" are recognised. "08", which is a mode code, returns "未知"
            // here, just as null does.
            return when(value){
                "01"->{
                    "高速"
                }
                "02"->{
                    "中速"
                }
                "04"->{
                    "低速"
                }
                else ->{
                    "未知"
                }
            }
        }

    }
}
