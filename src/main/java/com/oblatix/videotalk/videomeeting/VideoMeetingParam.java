/*
 * Holds the caller's settings for entering a meeting room. Optional text defaults to empty strings
 * and the client type defaults to 3, and the fields parallel those of
 * BavClientStructureConfluenceParam.
 */
package com.oblatix.videotalk.videomeeting;

/**
 * Some fields are wider than their native slots. Ports are int here but short in the structure,
 * and iCltType is int here but a byte there, so values outside those ranges do not fit.
 */
public class VideoMeetingParam {
    /**
     * appId
     */
    public String appId;
    /**
     * 用户房间ID
     */
    public String userRoomId;
    /**
     * 会议号（房间号）
     */
    public int roomId;
    /**
     * 自己的用户ID
     */
    public int clientId;
    /**
     * 自定义ID
     */
    public String customerId = "";
    /**
     * 鉴权类型 authType
     */
    public byte authType;
    /**
     * 鉴权码
     */
    public String password = "";

    /**
     * 客户端类型
     */
    public int iCltType = 3;

    /**
     * 测速服务器的IP
     */
    public String stsServer;
    /**
     * STS 端口号
     */
    public int stsPort;

    /**
     * 加密公钥
     */
    public String szPublicKey = "";
    /**
     * 公钥版本
     */
    public int publicKeyVersion;

    /**
     * 视频会议服务器的IP
     */
    public String vcServer;
    /**
     * 视频会议服务器的端口号
     */
    public int vcPort;

    /**
     * 调试用音频文件路径
     */
    public String debugAudioFilePath = "";
    /**
     * 调试用视频文件路径
     */
    public String debugVideoFilePath = "";

    /**
     * 扩展字段
     */
    public String extensions = "";

    /**
     * 变速参数，json格式
     */
    public String adaptParas = "";

}
