/*
 * Carries both directions of the link over system broadcasts. Each side builds one receiver with
 * its own listener and the actions it should hear, registers it, and uses the send methods to
 * broadcast to the other side. Master actions (sendSpeechJson, syncResult) flow to the slave
 * listener. Slave actions (device and model lists, text, handling results, control) flow to the
 * master listener. For each action, the sender and onReceive must agree on the extra keys.
 */
package com.belvonix.speech.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvonix.speech.listener.SpeechMasterListener;
import com.belvonix.speech.listener.SpeechSlaveListener;
import com.belvonix.speech.model.DeviceEntity;
import com.belvonix.speech.model.ModelEntity;
import com.socks.library.KLog;

import java.util.ArrayList;

public class SpeechReceiver extends BroadcastReceiver {

    //发送本地语义数据
    public static final String ACTION_MASTER_SEND_SPEECH_RESULT = "com.belvonix.speech.ACTION_SEND_RESULT";

    //同步数据结果
    public static final String ACTION_MASTER_SYNC_DATA_RESULT = "com.belvonix.speech.ACTION_SYNC_DATA_RESULT";

    //同步model数据
    public static final String ACTION_SLAVE_SYNC_MODEL_LIST = "com.belvonix.speech.ACTION_SYNC_MODEL_LIST";

    //交换device数据
    public static final String ACTION_SLAVE_SYNC_DEVICE_LIST = "com.belvonix.speech.ACTION_SYNC_DEVICE_LIST";

    //发送文本数据
    public static final String ACTION_SLAVE_SEND_TEXT = "com.belvonix.speech.ACTION_SLAVE_SEND_TEXT";

    //处理结果回调action
    public static final String ACTION_SLAVE_SPREAD_RESPONSE = "com.belvonix.speech.SPREAD_RESPONSE";

    // 是否关闭语音操控action
    public static final String ACTION_SLAVE_CONTROL = "com.belvonix.speech.ACTION_SYNC_CONTROL";

    /**
     * Filled by the constructor from the given actions; the owner passes it to registerReceiver.
     */
    public IntentFilter filter = new IntentFilter();

    /**
     * Each instance sets only one of the two listeners and leaves the other null, so the filter
     * must hold only actions whose case uses the listener that was set.
     */
    SpeechMasterListener speechMasterListener;
    SpeechSlaveListener speechSlaveListener;
    Context context;

    /**
     * The static type of the listener argument decides which overload runs.
     */
    public SpeechReceiver(Context context, SpeechMasterListener master, String... filterAction) {
        this.context = context;
        this.speechMasterListener = master;
        for (String action : filterAction) {
            filter.addAction(action);
        }
    }


    public SpeechReceiver(Context context, SpeechSlaveListener slave, String... filterAction) {
        this.context = context;
        this.speechSlaveListener = slave;
        for (String action : filterAction) {
            filter.addAction(action);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored before its action is read.
        if (intent == null) return;
        KLog.i("-----------" + intent.getAction());
        switch (intent.getAction()) {

            case ACTION_MASTER_SEND_SPEECH_RESULT:
                // 魔镜发来的语义数据
                String json = intent.getStringExtra("json");
                String reqTag = intent.getStringExtra("tag");
                String provideTag = intent.getStringExtra("result");
                // The extra named result carries the provide tag and tag carries the request tag;
                // the listener takes provideTag before reqTag.
                speechSlaveListener.onNluResult(context, json, provideTag, reqTag);
                break;
            case ACTION_MASTER_SYNC_DATA_RESULT:// 支持同步，向魔镜同步本地model结果回调
                try {
                    String msg = intent.getStringExtra("msg");
                    // A missing status extra reads as false.
                    boolean isSuccess = intent.getBooleanExtra("status", false);
                    speechSlaveListener.syncResult(context, isSuccess, msg);
                } catch (Exception e) {
                    KLog.i(e.getLocalizedMessage());
                }
                break;
            case ACTION_SLAVE_SEND_TEXT:
                // 直接对魔镜进行播报操作
                try {
                    String text = intent.getStringExtra("text");
                    speechMasterListener.speechText(text);
                } catch (Exception e) {
                    KLog.i(e.getLocalizedMessage());
                }
                break;
            case ACTION_SLAVE_SYNC_DEVICE_LIST:// 传给魔镜的device
                try {
                    // An absent extra gives a null list, which the listener still receives; the
                    // size call after it then throws, and the catch logs it.
                    ArrayList<DeviceEntity> list = intent.getParcelableArrayListExtra("deviceList");
                    speechMasterListener.onDeviceResult(list);
                    KLog.i("SyncTest>" + "3" + list.size());
                } catch (Exception e) {
                    KLog.i(e.getLocalizedMessage());
                }
                break;
            case ACTION_SLAVE_SYNC_MODEL_LIST:// 传给魔镜的model
                try {
                    // No size is read here, so a null list reaches the listener without an
                    // exception.
                    ArrayList<ModelEntity> list = intent.getParcelableArrayListExtra("modelList");
                    speechMasterListener.onModelResult(list);
                } catch (Exception e) {
                    KLog.i(e.getLocalizedMessage());
                }
                break;
            case ACTION_SLAVE_SPREAD_RESPONSE:
                // 本地传向魔镜的播报结果
                String playMsg = intent.getStringExtra("playMsg");
                String requestTag = intent.getStringExtra("tag");
                // Here result is a boolean that defaults to false when missing, unlike the string
                // result of the master speech action.
                boolean hasResult = intent.getBooleanExtra("result", false);
                speechMasterListener.callBackHandleResult(hasResult, requestTag, playMsg);
                break;
            case ACTION_SLAVE_CONTROL:
                // Defaults to false when the extra is missing.
                boolean isOpenSpeech = intent.getBooleanExtra("control", false);
                speechMasterListener.isControlSpeech(isOpenSpeech);

                KLog.i("ACTION_SLAVE_CONTROL" + isOpenSpeech);
                break;
            // Any other action is ignored.
            default:
                break;

        }
    }

    /**
     * This is the only send method wrapped in a try, so its failures are logged instead of thrown.
     */
    public void syncDeviceList(ArrayList<DeviceEntity> deviceList) {
        KLog.i("syncDeviceList>" + "1");
        try {
            Intent intent = new Intent(ACTION_SLAVE_SYNC_DEVICE_LIST);
            intent.putParcelableArrayListExtra("deviceList", deviceList);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            KLog.i(e.getLocalizedMessage());
        }
    }

    /**
     * SpeechManager sends this once init succeeds; on the master side, onReceive hands the control
     * extra to isControlSpeech.
     */
    public void initSpeech(boolean isControlSpeech) {
        Intent intent = new Intent(ACTION_SLAVE_CONTROL);
        intent.putExtra("control", isControlSpeech);
        context.sendBroadcast(intent);
        KLog.i("SpeechManager-sendBroadcast" + isControlSpeech);


    }

    public void syncModelList(ArrayList<ModelEntity> modelList) {
        Intent intent = new Intent(ACTION_SLAVE_SYNC_MODEL_LIST);
        intent.putParcelableArrayListExtra("modelList", modelList);
        context.sendBroadcast(intent);

    }

    /**
     * The keys must match the SPREAD_RESPONSE case in onReceive: result as a boolean, playMsg and
     * tag as strings.
     */
    public void callBackHandleResult(boolean hasResult, String requestTag, String playMsg) {
        KLog.i("发送数据>" + playMsg);
        Intent intent = new Intent(ACTION_SLAVE_SPREAD_RESPONSE);
        intent.putExtra("result", hasResult);
        intent.putExtra("playMsg", playMsg);
        intent.putExtra("tag", requestTag);
        context.sendBroadcast(intent);
    }

    /**
     * The SEND_TEXT case reads the text back under the same text key.
     */
    public void speechText(String text) {
        Intent intent = new Intent(ACTION_SLAVE_SEND_TEXT);
        intent.putExtra("text", text);
        context.sendBroadcast(intent);
    }

    /**
     * 魔镜同步处理结果
     */
    public void syncResult(boolean isSuccess, String msg) {
        // Sent by the master; the slave's receiver reads msg and status and calls syncResult on
        // its listener.
        Intent intent = new Intent(ACTION_MASTER_SYNC_DATA_RESULT);
        intent.putExtra("msg", msg);
        intent.putExtra("status", isSuccess);
        context.sendBroadcast(intent);
    }


    public void sendSpeechJson(String reqTag, String json, String provideTag) {
        KLog.i("------魔镜发出语义数据------");
        // Puts the request tag under tag and the provide tag under result, to match the master
        // speech case in onReceive.
        Intent intent = new Intent(ACTION_MASTER_SEND_SPEECH_RESULT);
        intent.putExtra("json", json);
        intent.putExtra("tag", reqTag);
        intent.putExtra("result", provideTag);
        context.sendBroadcast(intent);
    }
}
