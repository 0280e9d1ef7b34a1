package com.torbenix.service_device.config

/**
 * @Description DeviceType 所有设备类型
 */
enum class DeviceType(
    val type: Int,
    val typeName: String
) {
    /**
     * The type values are not unique across categories, so finding an entry by type needs its
     * category too.
     */
    ZIGBEE(0, "ZigBee设备"), //ZigBee设备
    WIFI(1, "WiFi设备"), //WiFi设备
    IR(2, "红外设备"), //红外设备
    GATEWAY(3, "网关"), //网关网关设备
    GROUP(4, "群组"), //Group群组
    /********以下为多功能设备分类********/
    LIGHTING(5, "灯光类"), //LIGHTING 灯光类
    CURTAINS(6, "窗帘类"), //CURTAINS 窗帘类
    /******ZigBee设备分类********/
    ZIGBEENOTROOM(7, "无房间ZigBee设备"),//ZigBee无房间设备
    ZIGBEEROOM(8, "有房间ZigBee设备"), //ZigBee有房间设备
    IRNOTROOM(9, "无房间红外设备"), //红外无房间设备
    IRROOM(10, "有房间红外设备"), //红外有房间设备

    RGBWING(11, "RGBW类"),

    ZIGBEE_SWITCH(12, "入墙开关"), //入墙开关
    ZIGBEE_SOCKET(13, "智能插座"), //智能插座
    ZIGBEE_SCENE_SWITCH(14, "场景开关"), //场景开关
    ZIGBEE_CURTAIN(15, "电动窗帘"), //电动窗帘
    ZIGBEE_PUSHER(16, "推窗器"), //推窗器
    ZIGBEE_LIGHT(17, "智能灯光"), //智能灯光
    ZIGBEE_SECURITY(18, "家居安防"), //家居安防
    ZIGBEE_DOORLOCK(19, "智能门锁"), //智能门锁
    ZIGBEE_LIFE(20, "生活电器"), //生活电器
    ZIGBEE_CENTRALCONDITIONER(21, "中央空调"), //中央空调
    ZIGBEE_RELAY(22, "继电器控制"), //继电器控制
    /******WiFi设备分类********/
    WIFI_CURTAIN(19, "WiFI窗帘"), //WiFi窗帘
    WIFI_BED(20, "麒盛智能床"), //麒盛智能床
    /******红外设备分类********/
    IR_CONDITIONER(21, "空调"), //空调
    IR_TELEVISION(22, "电视机"), //电视机
    IR_ELECTRICFAN(23, "电风扇"), //电风扇
    IR_SETTOPBOX(24, "机顶盒"), //机顶盒
    /******支持语音设备********/
    VOICE_CURTAINS(25, "窗帘类支持语音设备"),
    VOICE_LIGHTING(26, "灯光类支持语音设备"),
}
