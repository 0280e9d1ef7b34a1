// Stand-in for the EZVIZ Open SDK (com.videogo, io.github.ezviz-open:ezviz-sdk), not served by the registry here:
// the constants the camera screens use.
package com.videogo.openapi;

public class EZConstants {
    public static class EZRealPlayConstants {
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    }

    public enum EZWifiConfigStatus {
        DEVICE_WIFI_CONNECTING, DEVICE_WIFI_CONNECTED, DEVICE_PLATFORM_REGISTED, DEVICE_ACCOUNT_BINDED
    }

    public enum EZPTZCommand { EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandUp, EZPTZCommandDown }

    public enum EZPTZAction { EZPTZActionSTART, EZPTZActionSTOP }
}
