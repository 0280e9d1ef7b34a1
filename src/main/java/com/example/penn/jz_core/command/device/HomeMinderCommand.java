/*
 * Builds JSON commands for home-minder devices. Each method starts from json, which sets cmd and
 * device_mac, then chains put calls for its own keys and returns the text. Json wraps a JSONObject
 * so chained puts need no try blocks.
 */
package com.example.penn.jz_core.command.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管家类设备指令（红外学习、红外控制、灯）。这类网关收 JSON 文本，不走 2A…23 帧。
 */
public class HomeMinderCommand {
    private static volatile HomeMinderCommand INSTANCE;

    public static HomeMinderCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (HomeMinderCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HomeMinderCommand();
                }
            }
        }
        return INSTANCE;
    }

    private HomeMinderCommand() {}

    /**
     * 红外学习：params 依次为调用方给出的参数
     */
    public String getControlSetIrCmd(String deviceMac, String... params) {
        // The varargs keep the caller's order in the array. Passing no arguments gives an empty
        // params array.
        return json("setIr", deviceMac).put("params", new JSONArray(java.util.Arrays.asList(params))).toString();
    }

    public String getControlIrCmd(String deviceMac, String code, String value) {
        return json("ir", deviceMac).put("code", code).put("value", value).toString();
    }

    public String getControlLightCmd(String deviceMac, Object deviceTag, String type, String value) {
        return json("light", deviceMac).put("device_tag", deviceTag).put("type", type).put("value", value).toString();
    }

    static Json json(String cmd, String deviceMac) {
        return new Json().put("cmd", cmd).put("device_mac", deviceMac);
    }

    /**
     * JSONObject whose put does not throw (keys are never null here)
     */
    static class Json {
        private final JSONObject object = new JSONObject();

        Json put(String key, Object value) {
            try {
                // Null is turned into JSONObject.NULL because JSONObject.put with a null value
                // removes the key. Without this, the key would vanish from the output.
                object.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                // JSONException is checked, so rethrowing it unchecked lets callers chain puts.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }
}
