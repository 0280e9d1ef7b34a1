package com.oblatix.sdk.configwifi;

import com.videogo.openapi.EZOpenSDK;

/**
 * The SDK's Wi-Fi setup manager: stops a smart config (sound wave / broadcast) that EZOpenSDK.startConfigWifi started.
 */
public class EZWiFiConfigManager {

    public static void stopSmartConfig() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        if (sdk != null) sdk.stopConfigWiFi();
    }
}
