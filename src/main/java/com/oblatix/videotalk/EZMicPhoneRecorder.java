/*
 * Microphone recorder that passes captured audio through a MediaProcessor bound to a talk handle.
 * Calls follow the camera recorder's order: setHandler first, then start brackets the base start
 * with the processor's onStartBefore and onStartOver hooks. stop detaches the codec listener
 * before stopping, then calls onStop. Raw audio can also be pushed in from outside through the two
 * input methods.
 */
package com.oblatix.videotalk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZAudioRecorder;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.videotalk.custom.SoftAudioController;

public class EZMicPhoneRecorder extends EZAudioRecorder {
    /**
     * Starts from the default configuration and is replaced by each setAudioConfig call.
     */
    private AudioConfiguration audioConfiguration = AudioConfiguration.createDefault();
    private MediaProcessor mediaProcessor;
    private final AudioManager audioManager;

    public EZMicPhoneRecorder(Context context, IAudioController audioController) {
        super(audioController);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setHandler(long talkHandle, Handler handler, int useExternEncode, boolean calcAudioLevel) {
        this.mediaProcessor = new MediaProcessor(useExternEncode, handler);
        this.mediaProcessor.setTalkHandle(talkHandle);
        this.mediaProcessor.setCalcAudioLevel(calcAudioLevel);
    }

    @Override
    public void setAudioConfig(AudioConfiguration audioConfiguration) {
        super.setAudioConfig(audioConfiguration);
        this.audioConfiguration = audioConfiguration;
    }

    @Override
    public synchronized int start() {
        // The listener is set before the null check, so without setHandler it is set to null and
        // start returns -1 without calling the base start.
        setOnCodecListener(mediaProcessor);
        if (mediaProcessor == null) {
            return -1;
        }
        mediaProcessor.onStartBefore();
        chooseVoiceMode();
        int ret = super.start();
        mediaProcessor.onStartOver();
        return ret;
    }

    @Override
    public synchronized void stop() {
        setOnCodecListener(null);
        super.stop();
        if (mediaProcessor != null)
            mediaProcessor.onStop();
    }

    public void setCanPushData(boolean canPushData) {
        if (mediaProcessor != null)
            mediaProcessor.setCanPushData(canPushData);
    }

    public void inputAudioData(byte[] data, int size) {
        // Only a SoftAudioController accepts this data; with any other controller the call does
        // nothing.
        if (mAudioController instanceof SoftAudioController) {
            ((SoftAudioController) mAudioController).inputAudioData(data, size);
        }
    }

    public void inputCaptureData(byte[] data, int size) {
        // Unlike inputAudioData, this reaches any controller through the IAudioController
        // interface.
        mAudioController.inputCaptureData(data, size);
    }

    private void chooseVoiceMode() {
    }
}
