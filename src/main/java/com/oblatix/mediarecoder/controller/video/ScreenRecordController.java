/*
 * Video controller for screen capture that owns at most one ScreenVideoEncoder at a time, building
 * it on start from the stored configuration and listener and tearing it down on stop.
 * setVideoConfiguration and setVideoEncoderListener must come before start, because start does
 * nothing without a listener and hands the configuration straight to the new encoder. Bitrate,
 * sync-frame and input-surface requests go to the current encoder and fail softly (false or null)
 * while there is none; pause and resume do nothing.
 */
package com.oblatix.mediarecoder.controller.video;

import android.view.Surface;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.screenrecoder.ScreenVideoEncoder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

/**
 * 录屏的视频控制器
 */
public class ScreenRecordController implements IVideoController {
    public static final String TAG = "ScreenRecordController";
    private VideoConfiguration mVideoConfiguration;
    private OnVideoEncodeListener mListener;
    private ScreenVideoEncoder mScreenVideoEncoder;


    @Override
    public void start() {
        LogUtil.i(TAG, "Start video recording");
        // Without a listener no encoder is created, so start has to be called again after the
        // listener is set.
        if (mListener == null) {
            return;
        }
        // A second start while an encoder exists does nothing; configuration changes made
        // meanwhile only apply after a stop and start.
        if (mScreenVideoEncoder == null) {
            mScreenVideoEncoder = new ScreenVideoEncoder(mVideoConfiguration);
            mScreenVideoEncoder.setListener(mListener);
            mScreenVideoEncoder.start();
        }
    }

    @Override
    public void stop() {
        LogUtil.i(TAG, "Stop video recording");
        if (mScreenVideoEncoder != null) {
            // Detaching the listener first keeps output drained during shutdown from reaching the
            // caller.
            mScreenVideoEncoder.setListener(null);
            mScreenVideoEncoder.stopEncode();
            mScreenVideoEncoder = null;
        }
    }

    @Override
    public boolean setVideoBps(int bps) {
        return mScreenVideoEncoder != null && mScreenVideoEncoder.setVideoBps(bps);
    }

    @Override
    public boolean requestSyncFrame() {
        return mScreenVideoEncoder != null && mScreenVideoEncoder.requestSyncFrame();
    }

    @Override
    public void setVideoEncoderListener(OnVideoEncodeListener listener) {
        mListener = listener;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        mVideoConfiguration = videoConfiguration;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public Surface getInputSurface(int w, int h){
       if(mScreenVideoEncoder!=null){
           return mScreenVideoEncoder.getInputSurface(w,h);
       }else{
           return null;
       }
    }

    /*
     * 重置mediaCodec编码器
     * */
    public void resetMediaCodec(){
        // Rebuilds the encoder from the current configuration, e.g. after a width/height swap; the
        // old input surface belongs to the discarded encoder, so callers must fetch a new one
        // through getInputSurface.
        if(mScreenVideoEncoder!=null){
            stop();
            start();
        }
    }

}
