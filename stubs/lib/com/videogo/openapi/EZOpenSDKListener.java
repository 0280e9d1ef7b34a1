// Stand-in for the EZVIZ Open SDK (com.videogo), not served by the registry here: the smart-config callback.
package com.videogo.openapi;

public class EZOpenSDKListener {
    public static abstract class EZStartConfigWifiCallback {
        public abstract void onStartConfigWifiCallback(String deviceSerial, EZConstants.EZWifiConfigStatus status);
    }
}
