/*
 * Camera recorder that hands encoded video to a MediaProcessor bound to a talk handle. setHandler
 * must run before start: without it, start returns at once and the local-record and push methods
 * do nothing. start attaches the processor as codec listener and brackets the base start with its
 * onStartBefore and onStartOver hooks. stop detaches the listener before the base stop, then calls
 * onStop.
 */
package com.oblatix.videotalk;

import android.os.Handler;

import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.video.CameraVideoController;
import com.oblatix.mediarecoder.video.MyRenderer;

public class EZCameraRecorder extends EZVideoRecorder {
    private MediaProcessor mediaProcessor;

    public EZCameraRecorder(MyRenderer renderer) {
        // Passes false for useSoftCodec.
        super(new CameraVideoController(renderer, false));
    }

    public EZCameraRecorder(MyRenderer renderer, boolean useSoftCodec) {
        super(new CameraVideoController(renderer, useSoftCodec));
    }

    public void setHandler(long talkHandle, Handler mHandler, int isUseExternCodec) {
        // Calling again builds a new processor bound to the new handle.
        this.mediaProcessor = new MediaProcessor(isUseExternCodec, mHandler);
        this.mediaProcessor.setTalkHandle(talkHandle);
    }

    @Override
    public synchronized void start() {
        if (mediaProcessor == null)
            return;
        setOnCodecListener(mediaProcessor);
        mediaProcessor.onStartBefore();
        super.start();
        mediaProcessor.onStartOver();
    }

    @Override
    public synchronized void stop() {
        setOnCodecListener(null);
        super.stop();
        if (mediaProcessor != null)
            mediaProcessor.onStop();
    }

    public boolean startLocalVideoRecord(String localPath) {
        if (mediaProcessor != null) {
            return mediaProcessor.startLocalVideoRecord(this, localPath);
        }
        return false;
    }

    public void stopLocalVideoRecord() {
        if (mediaProcessor != null)
            mediaProcessor.stopLocalVideoRecord();
    }

    public void setCanPushData(boolean canPushData) {
        if (mediaProcessor != null)
            mediaProcessor.setCanPushData(canPushData);
    }

    public boolean isMediaProcessorInited() {
        return mediaProcessor != null;
    }
}
