/*
 * Stand-in for Espressif's ESP-Touch library (com.espressif.iot.esptouch.util.ByteUtil): only the members the app calls.
 */
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
