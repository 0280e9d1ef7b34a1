/*
 * Thin wrapper that forwards configuration, listener, start/stop, pause/resume, bitrate and
 * sync-frame requests to an IVideoController and tracks a started flag. start and stop change the
 * flag only after the controller call returns.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.video.IVideoController;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

/**
 * 内部视频录制类
 */
public class EZVideoRecorder {

    private volatile boolean isStart;
    private IVideoController mVideoController;

    /**
     * 设置内部视频控制器
     *
     * @param videoController
     */
    public EZVideoRecorder(IVideoController videoController) {
        mVideoController = videoController;
    }

    /**
     * Exposed so subclasses can reach the concrete controller they passed to the constructor, as
     * ScreenRecorder does with a cast.
     */
    public IVideoController getVideoController(){
        return mVideoController;
    }

    public void setVideoConfiguration(VideoConfiguration videoConfig) {
        mVideoController.setVideoConfiguration(videoConfig);
    }

    /**
     * 设置编码回调
     */
    public void setOnCodecListener(OnVideoEncodeListener onVideoEncodeListener) {
        mVideoController.setVideoEncoderListener(onVideoEncodeListener);
    }

    /**
     * 是否已经开启录像
     */
    public synchronized boolean isStarted() {
        return isStart;
    }

    /**
     * 开始录制
     */
    public synchronized void start() {
        // A repeated start is not guarded here; the flag is set only if the controller call
        // returns without throwing.
        mVideoController.start();
        isStart = true;
    }

    /**
     * 停止录制
     */
    public synchronized void stop() {
        mVideoController.stop();
        isStart = false;
    }

    /**
     * 暂停录制
     */
    public synchronized void pause() {
        mVideoController.pause();
    }

    /**
     * 继续录制
     */
    public synchronized void resume() {
        mVideoController.resume();
    }

    /**
     * 设置码率
     */
    public synchronized boolean setVideoBps(int bps) {
        // Returns the controller's answer; ScreenRecordController answers false while no encoder
        // exists.
        return mVideoController.setVideoBps(bps);
    }

    /**
     * 请求i帧
     */
    public synchronized boolean requestSyncFrame() {
        return mVideoController.requestSyncFrame();
    }
}
