/*
 * Decodes a hex string into UTF-8 text, trimming surrounding whitespace first and returning an
 * empty string for null.
 */
package com.example.penn.jz_core.util;

import java.nio.charset.StandardCharsets;

/**
 * 字节工具
 */
public class BytesUtil {

    private BytesUtil() {}

    /**
     * 十六进制字符串转 UTF-8 文本；null 为 ""
     */
    public static String hexStr2Str(String hex) {
        if (hex == null) return "";
        return new String(DataTypeUtil.hexStringToBytes(hex.trim()), StandardCharsets.UTF_8);
    }
}
