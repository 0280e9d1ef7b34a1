/*
 * Drives screen capture: it mirrors the projected screen into a VirtualDisplay and feeds the
 * display into the ScreenVideoEncoder owned by a ScreenRecordController. start registers a
 * projection callback, creates the display, then starts a HandlerThread whose handler runs
 * startInner. stop(boolean) posts MSG_STOP or MSG_RELEASE to the same thread, so start-up and
 * teardown run in order on one worker. startInner starts the encoder before pointing the display
 * at its input surface. stopInner releases the display, unregisters the callback and quits the
 * worker. Each start makes a fresh worker and handler, replacing the stored ones.
 */
package com.oblatix.mediarecoder.screenrecoder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.video.ScreenRecordController;
import com.oblatix.mediarecoder.utils.LogUtil;

/**
 * 声明了EZVideoRecorder 的public VideoController
 * 重写了EZVideoRecorder的start和stop
 *@example
 *
 * mScreenRecorder = new ScreenRecorder(mediaProjection,dm,true);
 * mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
 * mScreenRecorder.setOnCodecListener(new OnVideoEncodeListener() {
 *                     @Override
 *                     public void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi, int errorCode) {
 *                         if(errorCode == EZErrorDef.OPEN_VIDEO_ENC_ERR){
 *                             android.os.Process.killProcess(android.os.Process.myPid());
 *                         }else{
 *                             bb.position(bi.offset);
 *                             bb.limit(bi.offset + bi.size);
 *                         }
 *                     }
 *                     @Override
 *                    public void onVideoFormatChanged(MediaFormat mediaFormat){ }
 *                 });
 * mScreenRecorder.start();
 * mScreenRecorder.stop();
 *
 *
 *
 */

public class ScreenRecorder extends EZVideoRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * Message codes for CallbackHandler: MSG_START runs startInner, MSG_STOP runs stopInner(false)
     * and MSG_RELEASE runs stopInner(true).
     */
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_RELEASE = 2;
    private DisplayMetrics displayMetrics;
    private MediaProjection mMediaProjection;
    /**
     * Fires when the projection is stopped from outside; registered in start and unregistered in
     * stopInner.
     */
    private MediaProjection.Callback mCallback;
    @Deprecated
    private boolean mPortrait = true;
    private CallbackHandler mHandler;
    private HandlerThread mWorker;
    private ScreenRecordController mScreenRecordController;
    private VideoConfiguration mVideoConfiguration;
    private VirtualDisplay mVirtualDisplay;


    public ScreenRecorder(MediaProjection mediaProjection, DisplayMetrics displayMetrics, boolean pt) {
        super(new ScreenRecordController());
        this.displayMetrics = displayMetrics;
        // The cast holds because the constructor above passed a ScreenRecordController to the
        // superclass.
        mScreenRecordController = (ScreenRecordController) getVideoController();

        this.mCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                //需要抛出录屏异常
                super.onStop();
                LogUtil.i(TAG, "ScreenRecorder onStop");
                // This is the inherited EZVideoRecorder.stop, which stops the controller directly
                // on the callback's thread without posting to the worker or releasing the virtual
                // display.
                stop();
                EZMediaRecorder.collectCaptureAndEncodeError(20301);

            }
        };
        this.mMediaProjection = mediaProjection;
        this.mPortrait = pt;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration videoConfiguration){
        super.setVideoConfiguration(videoConfiguration);
        // Kept here because setPortrait swaps width and height in this same object, which the
        // controller also holds.
        mVideoConfiguration = videoConfiguration;
    }

    @Override
    public void start() {
        LogUtil.i(TAG, "ScreenRecorder start");
        // new Handler() binds the callback to the calling thread's Looper, so start must run on a
        // thread that has one.
        mMediaProjection.registerCallback(mCallback, new Handler());
        // The display exists before the encoder does; its surface stays null until startInner
        // attaches the encoder input.
        getVirtualDisplay();
        mWorker = new HandlerThread("ScreenRecorder");
        mWorker.start();
        mHandler = new CallbackHandler(mWorker.getLooper());
        // startInner runs on the worker, so start returns before the encoder is running.
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * 获取surface并创建VirtualDisplay
     * <p>
     * a virtual display should be created only once!
     * or that will cause crash
     */
    private void getVirtualDisplay() {
        // Guarded so repeated starts reuse one display; stopInner nulls it, so the next start
        // creates a new one.
        if (mVirtualDisplay == null) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);
        }
    }

    /**
     * Stops asynchronously on the worker; true also clears the listener and stops the
     * MediaProjection itself. Does nothing if start was never called.
     */
    public void stop(boolean forceExit) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(forceExit ? MSG_RELEASE : MSG_STOP);
        }
    }


    /**
     * 当横竖屏切换时,也需要切换ScreenRecordController的画面
     *
     * @param portrait
     */
    @Deprecated
    public void setPortrait(boolean portrait) {
        // Acts only on a real orientation change, e.g. 1080x1920 becomes 1920x1080 in both the
        // configuration and the display metrics.
        if (mScreenRecordController != null && mPortrait != portrait) {
            // 交换宽高
            int temp = mVideoConfiguration.width;
            mVideoConfiguration.width = mVideoConfiguration.height;
            mVideoConfiguration.height = temp;

            temp = displayMetrics.widthPixels;
            displayMetrics.widthPixels = displayMetrics.heightPixels;
            displayMetrics.heightPixels = temp;
            // Order matters: the encoder is rebuilt first so getInputSurface returns a surface
            // from the new encoder at the swapped size, then the display is resized and pointed at
            // that surface.
            if (mVirtualDisplay != null) {
                mScreenRecordController.resetMediaCodec();
                mVirtualDisplay.resize(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
                mVirtualDisplay.setSurface(mScreenRecordController.getInputSurface(displayMetrics.widthPixels, displayMetrics.heightPixels));
            }
        }
        mPortrait = portrait;
    }

    private class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    startInner();
                    break;
                case MSG_STOP:
                    stopInner(false);
                    break;
                case MSG_RELEASE:
                    stopInner(true);
                    break;
            }
        }
    }

    private void startInner() {
        LogUtil.i(TAG, "ScreenRecorder startInner");
        // EZVideoRecorder.start, which makes the controller create and start the encoder thread.
        super.start();
        // The input surface is requested only after the encoder exists; before that
        // getInputSurface returns null.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(mScreenRecordController.getInputSurface(displayMetrics.widthPixels, displayMetrics.heightPixels));
        }
    }

    /**
     * to release resource
     *
     * @param all <code>true</code> 对象将不可用
     *            <code>false</code> 不销毁对象
     */
    private void stopInner(boolean all) {
        LogUtil.i(TAG, "ScreenRecorder stopInner");
        // The encoder is stopped first, then the display surface is detached and the display
        // released.
        super.stop();
        if (all) {
            setOnCodecListener(null);
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(null);
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        // Unregistered on every stop, matching the registration made in each start.
        mMediaProjection.unregisterCallback(mCallback);
        if (all) {
            LogUtil.i(TAG, "mediaProjection stop");
            // Only a release ends the projection; a plain stop keeps it so start can be called
            // again.
            mMediaProjection.stop();
        }
        if (mWorker != null) {
            // quitSafely lets messages already queued run before the looper exits; clearing
            // mHandler makes later stop calls do nothing until the next start.
            mWorker.quitSafely();
            mWorker = null;
            mHandler = null;
        }
    }

}
