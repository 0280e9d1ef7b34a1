/*
 * Maps read, write and transparent instructions to the hex text written as the first byte of a
 * frame's payload.
 */
package com.example.penn.jz_core.base;

/**
 * 指令ID：帧负载的第一个字节
 */
public enum CmdID {
    READ("01"), WRITE("02"), TRANSPARENT("03");

    private final String val;

    CmdID(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
