package com.oblatix.videotalk.videomeeting;

/**
 * 测速的参数
 */
public class SpeedTestParam {
    /**
     * 测速服务器地址
     */
    public String stsServer;

    /**
     * 测速服务器端口
     */
    public int stsPort;

    /**
     * 鉴权码
     */
    public String ticket;

    /**
     * 检测间隔
     */
    public int testInterval = 2000;

    /**
     * 测速期望的上行带宽
     */
    public int upBandwidth;


    /**
     * 测速期望的下行带宽
     */
    public int downBandwidth;

    /**
     * 测速公钥
     */
    public String szPublicKey = "";
    /**
     * 公钥版本
     */
    public int publicKeyVersion;

    /**
     * 扩展字段
     */
    public String extensions = "";

}
