/*
 * Callbacks for the master side, which SpeechReceiver invokes when device lists, model lists,
 * text, handling results or the control flag arrive by broadcast.
 */
package com.belvonix.speech.listener;

import com.belvonix.speech.model.DeviceEntity;
import com.belvonix.speech.model.ModelEntity;

import java.util.List;

public interface SpeechMasterListener {
    public void onDeviceResult(List<DeviceEntity> deviceList);

    public void onModelResult(List<ModelEntity> modelList);

    public void speechText(String text);

    public void callBackHandleResult(boolean hasResult, String requestTag, String playMsg);

    public void isControlSpeech(boolean isOpenSpeech);
}
