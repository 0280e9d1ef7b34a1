/*
 * Lists the dictionary indexes that command builders write into frames as hex text.
 */
package com.example.penn.jz_core.base;

/**
 * 对象字典索引（两字节）。设备类的索引与设备的 odIndex 相同（如 0FAA）；_null 不占字节。
 */
public enum ODIndex {
    _null(""),
    /** 网关 */
    _1000("1000"),
    /** 网关远程服务器与端口配置 */
    _13C4("13C4"),
    /** 窗帘 */
    _4010("4010"),
    /**
     * Command code looks these constants up as "_" plus an odIndex, so "0FAB" gives _0FAB.
     */
    _0FAA("0FAA"),
    _0FAB("0FAB"),
    _0FAC("0FAC"),
    _0FBE("0FBE");

    private final String val;

    ODIndex(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
