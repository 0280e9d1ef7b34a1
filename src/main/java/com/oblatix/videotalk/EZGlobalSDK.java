package com.oblatix.videotalk;

import android.util.Size;

import com.oblatix.mediarecoder.camera.CameraData;
import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.bean.EZEcdhKeyInfo;

public class EZGlobalSDK {

    /**
     * Turns Java logging and native talk logging on or off together. The player SDK log is always
     * started with level 2, whatever the enable flag.
     */
    public static void setLogPrintEnable(boolean enable) {
        LogUtil.setLogPrintEnable(enable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
        JNAApi.sJNAApi.initPlayerSDKLog(2);
    }

    /**
     * The state value is passed to the native layer without change.
     */
    public static void setNetworkChange(int state) {
        JNAApi.sJNAApi.set_network_change(state);
    }

    /**
     * Passes an integer configuration value of the given type to the native BAV SDK.
     *
     * @return result code of the native call
     */
    public int setBavConfig(int cfgType, int value) {
        return JNAApi.sJNAApi.ez_set_bav_config(cfgType, value);
    }

    /**
     * Generates an ECDH key pair into keyInfo
     */
    public static int genEcdhInfo(EZEcdhKeyInfo keyInfo) {
        return NativeAPI.generateECDHKey(keyInfo);
    }

    /**
     * The client sets the private and public keys to BAV SDK
     */
    public static void setEcdhInfo(EZEcdhKeyInfo keyInfo) {
        NativeAPI.setClientECDHKey(keyInfo.szPBKey, keyInfo.iPBKeyLen, keyInfo.szPRKey, keyInfo.iPRKeyLen);
    }

    /**
     * Returns null while the camera holder has no camera data yet.
     */
    public static Size getCameraResolution() {
        CameraData cameraData = CameraHolder.instance().getCameraData();
        if (cameraData != null) {
            return new Size(cameraData.cameraWidth, cameraData.cameraHeight);
        }
        return null;
    }
}
