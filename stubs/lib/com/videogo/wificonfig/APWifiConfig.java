// Stand-in for the EZVIZ Open SDK (com.videogo), not served by the registry here: the AP-mode config callback.
package com.videogo.wificonfig;

public class APWifiConfig {
    public interface APConfigCallback {
        void onSuccess();

        void OnError(int errorCode);
    }
}
