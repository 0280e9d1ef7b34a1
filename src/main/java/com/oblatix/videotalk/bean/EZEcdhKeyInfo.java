/*
 * Holds a public and private key in 128-byte buffers, each paired with its used length.
 */
package com.oblatix.videotalk.bean;

public class EZEcdhKeyInfo {

    public byte[] szPBKey = new byte[128];      // 公钥信息
    public int iPBKeyLen = 0;                   // 公钥长度
    public byte[] szPRKey = new byte[128];      // 私钥信息
    public int iPRKeyLen = 0;                   // 私钥长度

}
