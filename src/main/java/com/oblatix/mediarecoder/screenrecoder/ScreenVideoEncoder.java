/*
 * Thread that encodes screen frames: prepare builds the MediaCodec, takes its input surface and
 * wraps it in an EGLRender, whose per-frame callback drains encoded output to the listener. start
 * calls prepare on the caller's thread before the thread begins, so the codec is running and
 * getInputSurface works as soon as start returns. run marks the encoder started and hands control
 * to EGLRender.start; when that returns, the codec is released. stopEncode stops the render.
 * Bitrate and sync-frame requests reach the codec through setParameters while it exists.
 */
package com.oblatix.mediarecoder.screenrecoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.mediacodec.VideoMediaCodec;
import com.oblatix.mediarecoder.screenrecoder.glec.EGLRender;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenVideoEncoder extends Thread {
    private static final String TAG = "ScreenVideoEncoder";
    private VideoConfiguration mVideoConfiguration;
    /**
     * Set at the top of run; tryEncodeVideo drains output only while it is true.
     */
    private volatile boolean isStarted;
    private MediaCodec mMediaCodec;
    private Surface mInputSurface;
    private MediaCodec.BufferInfo mBufferInfo;
    private EGLRender mEGLRender;
    private OnVideoEncodeListener mListener;
    private ReentrantLock encodeLock = new ReentrantLock();

    public ScreenVideoEncoder(VideoConfiguration videoConfiguration) {
        mVideoConfiguration = videoConfiguration;
    }

    public void setListener(OnVideoEncodeListener listener){
        mListener = listener;
    }


    @Override
    synchronized public void start() {
        prepare();
        super.start();
    }


    @Override
    public void run() {
        isStarted = true;
        mEGLRender.start();
        // Reached once the render returns; dropping it makes stopEncode do nothing from then on.
        mEGLRender = null;
        releaseEncoder();
    }

    private void prepare() {
        // A second prepare on one instance is refused; a new encoder is needed instead, as
        // ScreenRecordController does on stop and start.
        if (mMediaCodec != null || mInputSurface != null) {
            throw new RuntimeException("prepareEncoder called twice?");
        }
        try {
            mMediaCodec = VideoMediaCodec.getVideoMediaCodec(mVideoConfiguration);
        }catch (Exception e){
            e.printStackTrace();
        }
        mInputSurface = mMediaCodec.createInputSurface(); // must be called after MediaCodec.configure and before MediaCodec.start.

        mEGLRender = new EGLRender(mInputSurface, mVideoConfiguration.width, mVideoConfiguration.height, mVideoConfiguration.fps);

        // Each rendered frame triggers a drain of whatever output the codec has ready.
        mEGLRender.setCallBack(new EGLRender.onFrameCallBack() {
            @Override
            public void onUpdate() {
                tryEncodeVideo();
            }
        });

        // Started only after the input surface and render exist.
        mMediaCodec.start();
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * 尝试获取编码数据
     */
    private void tryEncodeVideo() {
        // Loops until the codec reports no output within the timeout; 12000L is in microseconds,
        // so each wait lasts at most 12 ms. Other negative status codes just loop again.
        while (isStarted && mMediaCodec != null) {
            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(this.mBufferInfo, 12000L);
            if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer;
                // API 21 added getOutputBuffer(index); older levels index into the output buffer
                // array.
                if (Build.VERSION.SDK_INT >= 21) {
                    outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                } else {
                    outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferIndex];
                }
                if(mListener!=null){
                    // The buffer goes back to the codec on the next line, so the listener must
                    // copy or consume it before returning.
                    mListener.onVideoEncode(outputBuffer,mBufferInfo,0);
                }
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if(mListener!=null){
                    mListener.onVideoFormatChanged(mMediaCodec.getOutputFormat());
                }
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            }
        }
    }

    /**
     * 获取这个inputSurface
     */
    public Surface getInputSurface(int w,int h){
        // Delegates to the render, so it only works between start and the end of run, which nulls
        // mEGLRender.
        return mEGLRender.getDecodeSurface(w,h);
    }

    /**
     * 停止编码线程
     */
    synchronized public void stopEncode() {
        // Only stops the render; run releases the codec after EGLRender.start returns.
        if (mEGLRender != null) {
            mEGLRender.stop();
        }
    }


    /**
     * 请求一个I帧 (API >= 19)
     * 生效需要一段时间，所以不是立即的
     */
    public boolean requestSyncFrame() {
        if (mMediaCodec != null && mInputSurface != null) {
            LogUtil.i(TAG, "requestSyncFrame");
            Bundle i = new Bundle();
            // The key asks the codec for a sync frame soon; the integer value is the conventional
            // 0.
            i.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mMediaCodec.setParameters(i);
            return true;
        }
        return false;
    }

    /**
     * 动态设置码率 (API >= 19)
     */
    public boolean setVideoBps(int bps) {
        // Applies only while a codec exists; bps is in bits per second, e.g. 2000000 asks for
        // about 2 Mbit/s.
        if (mMediaCodec != null && mInputSurface != null) {
            LogUtil.i(TAG, "bps :" + bps);
            Bundle bitrate = new Bundle();
            bitrate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
            mMediaCodec.setParameters(bitrate);
            return true;
        }
        return false;
    }


    private void releaseEncoder() {
        if (mMediaCodec != null) {
            try {
                // With surface input, end of stream is signalled through the codec rather than by
                // queueing a buffer; stop then release frees it, and a failure is printed and
                // skips the nulling.
                mMediaCodec.signalEndOfInputStream();
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {

        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            if(mListener!=null){
                mListener.onVideoEncode(outputBuffer,info,0);
            }
            codec.releaseOutputBuffer(index,false);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            LogUtil.e(TAG,"onError " + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            LogUtil.i(TAG,"onOutputFormatChanged ");
            if(mListener!=null){
                mListener.onVideoFormatChanged(format);
            }
        }
    };
}
