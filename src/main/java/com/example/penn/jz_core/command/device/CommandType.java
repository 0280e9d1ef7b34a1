/*
 * Single-constant enum naming the lamp countdown control item.
 */
package com.example.penn.jz_core.command.device;

/**
 * 灯的控制项：倒计时
 */
public enum CommandType {
    countdown
}
