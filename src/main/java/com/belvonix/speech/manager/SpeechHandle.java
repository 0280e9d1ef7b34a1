/*
 * Drives the master side as one shared instance. init registers a SpeechReceiver for the five
 * slave actions and passes their data to the given SpeechMasterListener. sendSpeechJson and
 * syncResult send replies as broadcasts. Unlike SpeechManager, a null config here changes only
 * logging, and the receiver is still registered.
 */
package com.belvonix.speech.manager;

import android.content.Context;
import android.util.Log;

import com.belvonix.speech.listener.SpeechMasterListener;
import com.socks.library.KLog;

public class SpeechHandle {
    public SpeechReceiver speechReceiver;
    Context context;
    SpeechConfig config;
    SpeechMasterListener speechMasterListener;

    private String TAG = "CHMM";
    private String msg = "请先初始化";
    boolean isInit;

    /**
     * The holder class builds the instance lazily, on the first call.
     */
    public static SpeechHandle newInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SpeechHandle instance = new SpeechHandle();
    }

    private void initLog(boolean isDebug, String tag) {
        KLog.init(isDebug, tag);
    }

    public void init(Context context, SpeechConfig config, SpeechMasterListener speechMasterListener) {
        if (isInit) {
            Log.e(TAG, "请不要重复初始化");
            return;
        }
        // Stays true even with a null config, so a second init is refused until onDestroy runs.
        isInit = true;
        this.config = config;
        this.context = context;
        this.speechMasterListener = speechMasterListener;

        speechReceiver = new SpeechReceiver(context, speechMasterListener,
                SpeechReceiver.ACTION_SLAVE_SYNC_MODEL_LIST,
                SpeechReceiver.ACTION_SLAVE_SYNC_DEVICE_LIST,
                SpeechReceiver.ACTION_SLAVE_SPREAD_RESPONSE,
                SpeechReceiver.ACTION_SLAVE_CONTROL,
                SpeechReceiver.ACTION_SLAVE_SEND_TEXT);
        if (config == null) {
            initLog(true, "CHMM");
            KLog.i("请先配置config");
        } else {
            initLog(config.ismIsDebug(), "CHMM");
        }

        context.registerReceiver(speechReceiver, speechReceiver.filter);
        KLog.i("SpeechHandle——初始化成功");

    }

    /**
     * Does nothing before init or after onDestroy, because both leave speechReceiver null.
     */
    public void sendSpeechJson(String reqTag, String jsonData, String provideTag) {
        KLog.i("sendSpeechJson");
        if (speechReceiver != null) {
            speechReceiver.sendSpeechJson(reqTag, jsonData, provideTag);
        }
    }

    public void syncResult(boolean isSuccess, String msg) {
        if (speechReceiver != null) {
            speechReceiver.syncResult(isSuccess, msg);
        }
    }

    /**
     * Nulling the receiver turns later sends into no-ops; without an earlier init the unregister
     * is skipped because speechReceiver is still null.
     */
    public void onDestroy() {
        if (speechReceiver != null) {
            context.unregisterReceiver(speechReceiver);
            speechReceiver = null;
        }
        isInit = false;
    }
}
