/*
 * Converts between hex strings, bytes, decimal numbers and text, and computes one-byte sum and XOR
 * checks over hex frames. Each method that reads hex goes through hexStringToBytes, and hex output
 * is uppercase except for the lowercase pairs that bytes2HexString writes.
 */
package com.example.penn.jz_core.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 十六进制字符串、字节与数值之间的转换，以及帧校验
 */
public class DataTypeUtil {

    private DataTypeUtil() {}

    /**
     * 十进制转十六进制，至少两位，大写；如 10 为 "0A"
     */
    public static String decimalToHex(int value) {
        return decimalToHex(value, 2);
    }

    /**
     * 十进制转十六进制，左补零到 width 位；如 (300, 4) 为 "012C"
     */
    public static String decimalToHex(int value, int width) {
        // The width is a minimum, not a limit: (300, 2) still gives "12C".
        return String.format(Locale.ROOT, "%0" + width + "X", value);
    }

    /**
     * 十六进制转十进制；如 "1F90" 为 8080
     */
    public static int hexToDecimal(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * 四位十进制文本；如 12 为 "0012"
     */
    public static String decimal4bits(int value) {
        return String.format(Locale.ROOT, "%04d", value);
    }

    /**
     * 累加和校验：各字节相加，仅保留低字节
     */
    public static String getAddCheck(String hex) {
        int sum = 0;
        for (byte b : hexStringToBytes(hex)) {
            sum += b & 0xFF;
        }
        // Masking keeps only the low byte, so the result is always two digits; for "0102FF" the
        // sum 258 becomes 2, giving "02".
        return decimalToHex(sum & 0xFF);
    }

    /**
     * 异或校验：各字节依次异或
     */
    public static String getAddCheckByXOR(String hex) {
        int xor = 0;
        for (byte b : hexStringToBytes(hex)) {
            xor ^= b & 0xFF;
        }
        // Each byte is 0 to 255, so the XOR stays within one byte; "0102FF" gives 1^2^255 = 252,
        // which is "FC".
        return decimalToHex(xor);
    }

    /**
     * 十六进制字符串转字节；奇数位时末尾半个字节丢弃
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that is not hex throws NumberFormatException; "FF" parses to 255 and the cast
            // stores it as -1, which is why the other methods mask with 0xFF.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 前 length 个字节转小写十六进制字符串
     */
    public static String bytes2HexString(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(String.format(Locale.ROOT, "%02x", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 十六进制 ASCII 码转字符串；如 "3132" 为 "12"
     */
    public static String asciiToString2(String hex) {
        StringBuilder builder = new StringBuilder();
        for (byte b : hexStringToBytes(hex)) {
            // Each byte becomes the char with the same code, so multi-byte UTF-8 is not decoded
            // here, unlike BytesUtil.hexStr2Str.
            builder.append((char) (b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 中文转 GB2312 编码的十六进制字符串（大写）
     */
    public static String chineseToGb2312(String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("GB2312");
        return bytes2HexString(bytes, bytes.length).toUpperCase(Locale.ROOT);
    }
}
