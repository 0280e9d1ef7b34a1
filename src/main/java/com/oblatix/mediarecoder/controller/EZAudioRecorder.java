/*
 * Wraps an IAudioController and forwards recording, playback, mute, echo-cancellation, gain,
 * bitrate, listener and debug-path calls to it, skipping most of them when the controller is null.
 * It keeps one shared flag, isStart, which start sets and stop clears. start, stop and isStarted
 * are synchronized, so the flag changes under the instance lock. start runs the controller's start
 * on a new thread but waits for it to finish, so the call still blocks the caller. pause, resume,
 * mute and setOnCodecListener are not synchronized and do not consult isStart.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.audio.IAudioController;

/**
 * 内部音频录制类
 */
public class EZAudioRecorder {

    /**
     * Volatile, and also read and written under the instance lock; true from a start that returned
     * 0 until the next stop.
     */
    private volatile boolean isStart;
    protected IAudioController mAudioController;

    /**
     * 设置内部音频控制器
     *
     * @param audioController
     */
    public EZAudioRecorder(IAudioController audioController) {
        mAudioController = audioController;
    }

    public void setAudioConfig(AudioConfiguration audioConfiguration) {
        mAudioController.setAudioConfiguration(audioConfiguration);
    }

    /**
     * 设置消声
     */
    public void mute(boolean mute) {
        if (mAudioController != null) {
            mAudioController.mute(mute);
        }
    }

    /**
     * 获取sessionId
     */
    public int getSessionId() {
        // Returns -1 as a sentinel when no controller was supplied, otherwise whatever id the
        // controller reports.
        return mAudioController == null ? -1 : mAudioController.getSessionId();
    }

    /**
     * 暂停录制
     */
    public void pause() {
        if (mAudioController != null) {
            mAudioController.pause();
        }
    }

    /**
     * 继续录制
     */
    public void resume() {
        if (mAudioController != null) {
            mAudioController.resume();
        }
    }

    /**
     * 是否已经开启录音
     */
    public synchronized boolean isStarted() {
        return isStart;
    }

    /**
     * 开始录制
     *
     */
    public synchronized int start() {
        // A second start, or a missing controller, is refused with -1; 0 means the controller's
        // start has returned.
        if (isStart || mAudioController == null) {
            return -1;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioController.start();
            }
        });
        thread.start();
        try {
            if (thread.isAlive()) {
                // Joining makes start synchronous: the worker thread only moves the controller's
                // start off this thread and does not run alongside the caller.
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached after the join returns or is interrupted; either way the flag becomes true and 0
        // is returned.
        isStart = true;
        return 0;
    }

    /**
     * 停止录制
     */
    public synchronized void stop() {
        // Stopping twice does nothing extra: only the first call after a start clears the flag and
        // reaches the controller.
        if (isStart) {
            isStart = false;
            if (mAudioController != null) {
                mAudioController.stop();
            }
        }
    }

    /**
     * 开啟播放器
     */
    public synchronized void startPlay() {
        if (mAudioController != null) {
            mAudioController.startPlay();
        }
    }

    /**
     * 停止播放器
     */
    public synchronized void stopPlay() {
        if (mAudioController != null) {
            mAudioController.stopPlay();
        }
    }

    /**
     * 设置回声消除
     */
    public synchronized void setAECParam(AECParam param) {
        if (mAudioController != null) {
            mAudioController.setAECParam(param);
        }
    }

    /**
     * 设置自动增益
     */
    public synchronized void setAGCParam(AGCParam param) {
        if (mAudioController != null) {
            mAudioController.setAGCParam(param);
        }
    }

    /**
     * 设置编码回调
     */
    public void setOnCodecListener(OnAudioEncodeListener onAudioEncodeListener) {
        if (mAudioController != null) {
            mAudioController.setAudioEncodeListener(onAudioEncodeListener);
        }
    }

    /**
     * 设置码率
     */
    public synchronized void setAudioBps(int bps) {
        if (mAudioController != null) {
            mAudioController.setAudioBps(bps);
        }
    }

    /**
     * 用于debug
     *
     * @param path
     */
    public void setDebugPath(String path) {
        if (mAudioController != null) {
            mAudioController.setDebugPath(path);
        }
    }
}
