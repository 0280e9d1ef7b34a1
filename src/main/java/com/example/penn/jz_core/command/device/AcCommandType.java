/*
 * Enum of settings whose names HomeMinderAcCommand sends as the JSON type field.
 */
package com.example.penn.jz_core.command.device;

/**
 * 中央空调子机的控制项：开关、模式、温度、风速
 */
public enum AcCommandType {
    Axupwr, Axumod, Axutemp, Axuwdspd
}
