package com.example.penn.jz_core.base;

/**
 * 目标地址格式。组指令在同一位置固定写 "02"（见 CmdFrame 的组指令）。
 */
public enum DstAddrFmt {
    /** 发给网关本身，没有目标地址 */
    GATEWAY("00"),
    /** 发给一个节点，目标地址为其 zigbeeMac */
    NODE("01");

    private final String val;

    DstAddrFmt(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
