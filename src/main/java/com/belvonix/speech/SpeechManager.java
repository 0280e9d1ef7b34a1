/*
 * Drives the slave side of a broadcast link as one shared instance. init registers a
 * SpeechReceiver for the two master result actions, and those results go to the given
 * SpeechSlaveListener. Outgoing calls are sent as broadcasts by that receiver. syncDeviceList and
 * syncModelList need a finished init, while speechText and callBackHandleResult only need the
 * receiver to exist. onDestroy unregisters the receiver so init can run again.
 */
package com.belvonix.speech;

import android.content.Context;
import android.util.Log;

import com.belvonix.speech.listener.SpeechSlaveListener;
import com.belvonix.speech.manager.SpeechConfig;
import com.belvonix.speech.manager.SpeechReceiver;
import com.belvonix.speech.model.DeviceEntity;
import com.belvonix.speech.model.ModelEntity;
import com.socks.library.KLog;

import java.util.ArrayList;

public class SpeechManager {
    public SpeechReceiver speechReceiver;
    Context context;
    SpeechConfig config;

    private String TAG = "CHMM";
    private String msg = "请先初始化";
    boolean isInit;

    /**
     * The holder class builds the instance lazily, on the first call.
     */
    public static SpeechManager newInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SpeechManager instance = new SpeechManager();
    }

    private void initLog(boolean isDebug, String tag) {
        KLog.init(isDebug, tag);
    }

    public void init(Context context, SpeechConfig config, SpeechSlaveListener speechSlaveListener) {
        if (isInit) {
            Log.e(TAG, "请不要重复初始化");
            return;
        }
        isInit = true;
        this.config = config;
        this.context = context;

        // Built before the config check, so it stays set even if init then fails; its filter must
        // hold only actions that the slave listener handles.
        speechReceiver = new SpeechReceiver(context, speechSlaveListener,
                SpeechReceiver.ACTION_MASTER_SEND_SPEECH_RESULT,
                SpeechReceiver.ACTION_MASTER_SYNC_DATA_RESULT);
        if (config == null) {
            initLog(true, "CHMM");
            KLog.i("请先配置config");
            // Reset so init can be retried; the receiver is not registered on this path.
            isInit = false;
            return;
        }
        initLog(config.ismIsDebug(), "CHMM");

        context.registerReceiver(speechReceiver, speechReceiver.filter);
        KLog.i("SpeechManager-初始化成功");
        // Sends the configured control flag to the master side once registration is done.
        initSpeech(config.isControlSpeech());
    }

    private void initSpeech(boolean control) {
        if (speechReceiver != null)
            speechReceiver.initSpeech(control);
    }

    public void syncDeviceList(ArrayList<DeviceEntity> deviceList) {
        if (!isInit) {
            Log.e(TAG, msg);
            return;
        }

        if (speechReceiver != null) {
            speechReceiver.syncDeviceList(deviceList);
            Log.i(TAG, "SyncTest>" + "1" + speechReceiver);
        }
    }

    public void syncModelList(ArrayList<ModelEntity> modelList) {
        if (!isInit) {
            Log.e(TAG, msg);
            return;
        }

        if (speechReceiver != null)
            speechReceiver.syncModelList(modelList);
    }

    public void callBackHandleResult(boolean hasResult, String requestTag, String playText) {
        if (speechReceiver != null)
            speechReceiver.callBackHandleResult(hasResult, requestTag, playText);
    }

    public void speechText(String text) {
        if (speechReceiver != null)
            speechReceiver.speechText(text);
    }


    /**
     * Unregisters only after a full init, since the null-config path never registered;
     * speechReceiver itself is kept, not cleared.
     */
    public void onDestroy() {
        if (isInit && speechReceiver != null)
            context.unregisterReceiver(speechReceiver);
        isInit = false;
    }
}
