/*
 * One device state report kept as plain public fields, with its actions held as a nested
 * MqttDeviceAction.
 */
package com.torbenix.module_mqtt.entity;

/**
 * 网关上报的设备状态。Java 类：字段可为 null，由使用方在读取前判断。
 */
public class MqttDeviceMsg {
    public String gatewayMac;
    public String deviceMac;
    public String odIndex;
    public String deviceType;
    public String productType;
    public String switchState;
    public MqttDeviceAction actions;
}
