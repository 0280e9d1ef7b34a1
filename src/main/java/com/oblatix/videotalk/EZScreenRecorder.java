/*
 * Captures the screen through MediaProjection and feeds the encoded frames into a MediaProcessor
 * bound to a native handle. Calls must follow this order: requestPermission launches the capture
 * prompt, and its result Intent goes to createMediaProjection, which measures the display,
 * registers an orientation receiver, builds the ScreenRecorder and sets a default size; only then
 * can start succeed. On configuration-change broadcasts, the width and height are swapped and
 * restart rebuilds the recorder on the same projection, starting it again if it was running. Below
 * API 21, start returns -1 and the projection methods do nothing.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;

public class EZScreenRecorder {

    private ScreenRecorder mScreenRecorder;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    /**
     * Filled with the real display metrics in createMediaProjection and swapped in place on
     * rotation. Each ScreenRecorder is built from this same object.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private boolean mPortrait;
    private VideoConfiguration mVideoConfiguration;
    private Context mContext;
    private BroadcastReceiver mOrientationReceiver;
    private MediaProcessor mediaProcessor;
    private WindowManager windowManager;
    private long nativeHandle;

    /**
     * Frames from the recorder reach mediaProcessor, which holds the native handle and pushes to
     * it on the given handler.
     */
    public EZScreenRecorder(long nativeHandle, Handler handler) {
        mediaProcessor = new MediaProcessor(7, handler);
        mediaProcessor.setTalkHandle(nativeHandle);
        this.nativeHandle = nativeHandle;
    }

    /**
     * Takes the bitrate, key-frame interval, mime type and fps from the argument but keeps the
     * current width and height, so createMediaProjection must have set mVideoConfiguration first.
     * Returns the merged configuration.
     */
    public VideoConfiguration setVideoConfiguration(VideoConfiguration configuration) {
        mVideoConfiguration = new VideoConfiguration.Builder()
                .setBps(configuration.bps, configuration.maxBps)
                .setIfi(configuration.ifi)
                .setSize(mVideoConfiguration.width, mVideoConfiguration.height)
                .setMime(configuration.mime)
                .setFps(configuration.fps)
                .setCodecOnPreview(false)
                .build();
        if (mScreenRecorder != null) {
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }
        return mVideoConfiguration;
    }

    /**
     * Returns true once the capture intent is launched, and the activity result must then reach
     * createMediaProjection. Below API 21 it records error 20303 and returns false.
     */
    public boolean requestPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 21) {
            mMediaProjectionManager = (MediaProjectionManager) activity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, requestCode);

            return true;
        } else {
            EZMediaRecorder.collectCaptureAndEncodeError(20303);
            return false;
        }
    }

    /**
     * Relies on requestPermission having set the manager, and always passes RESULT_OK along with
     * the given intent.
     */
    public void createMediaProjection(Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
            mContext = context.getApplicationContext();
            // Runs before the recorder is built, because it fills displayMetrics and mPortrait.
            initRotationListener(context);
            mScreenRecorder = new ScreenRecorder(mMediaProjection, displayMetrics, mPortrait);
            createDefaultConfiguration(displayMetrics.widthPixels, displayMetrics.heightPixels);
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }
    }

    public void destroyMediaProjection() {
        if (mMediaProjection != null) {
            LogUtil.i("EZScreenRecorder", "destroyMediaProjection");
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mOrientationReceiver != null) {
            LogUtil.i("EZScreenRecorder", "unregisterReceiver");
            mContext.unregisterReceiver(mOrientationReceiver);
            mOrientationReceiver = null;
        }

    }

    /**
     * Scales the display down by the smaller of the two ratios to the 1280x720 bounds, so neither
     * side drops below its bound. For example, landscape 2400x1080 gives ratio min(1.875, 1.5) =
     * 1.5 and a size of 1600x720. A screen that does not exceed both bounds keeps ratio 1.
     */
    private void createDefaultConfiguration(int width, int height) {
        final int MIN_WIDTH = 1280;
        final int MIN_HEIGHT = 720;
        float ratio = 1.0f;
        if (width > height) {
            if (width > MIN_WIDTH && height > MIN_HEIGHT) {
                ratio = Math.min(width * 1.0f / MIN_WIDTH, height * 1.0f / MIN_HEIGHT);
            }
        } else {
            if (width > MIN_HEIGHT && height > MIN_WIDTH) {
                ratio = Math.min(width * 1.0f / MIN_HEIGHT, height * 1.0f / MIN_WIDTH);
            }
        }
        if (mVideoConfiguration == null) {
            // Defaults apply only when no configuration exists yet: 10 fps, interval 4, and 1 to 2
            // Mbps. Later calls only resize.
            mVideoConfiguration = new VideoConfiguration.Builder().setFps(10).setIfi(4).setBps(1024 * 1024, 2 * 1024 * 1024).build();
        }
        mVideoConfiguration.width = (int) (width / ratio);
        mVideoConfiguration.height = (int) (height / ratio);
    }

    /**
     * Returns 0 only when a recorder exists and is not yet running. The processor hooks run before
     * and after the recorder start.
     */
    public int start() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (mScreenRecorder != null && !mScreenRecorder.isStarted()) {
                mScreenRecorder.setOnCodecListener(mediaProcessor);
                mediaProcessor.onStartBefore();
                mScreenRecorder.start();
                mediaProcessor.onStartOver();
                return 0;
            }
        }
        return -1;
    }

    public void stop() {
        stop(true);
    }

    /**
     * restart passes false to keep the projection and the receiver. The recorder is dropped either
     * way, so a new one must be built before the next start.
     */
    private void stop(boolean stopAll) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (mScreenRecorder != null && mScreenRecorder.isStarted()) {
                mScreenRecorder.stop(stopAll);
                mediaProcessor.onStop();
                mScreenRecorder = null;
                if (stopAll) {
                    mMediaProjection = null;
                }
            }
        }

        if (stopAll && mOrientationReceiver != null) {
            LogUtil.i("EZScreenRecorder", "unregisterReceiver 111");
            mContext.unregisterReceiver(mOrientationReceiver);
            mOrientationReceiver = null;
        }

    }

    public void setCanPushData(boolean can) {
        mediaProcessor.setCanPushData(can);
    }

    public void requestSyncFrame() {
        if (mScreenRecorder != null) {
            mScreenRecorder.requestSyncFrame();
        }
    }

    /**
     * Passes the current recorder, which is null before createMediaProjection and after stop.
     */
    public boolean startLocalVideoRecord(String path) {
        return mediaProcessor.startLocalVideoRecord(mScreenRecorder, path);
    }

    public void stopLocalVideoRecord() {
        mediaProcessor.stopLocalVideoRecord();
    }

    /**
     * Swaps the configured size and the display metrics only when the orientation actually
     * changes, for example 1600x720 to 720x1600, but restarts on every broadcast.
     */
    private void setPortrait(boolean isPortrait) {
        if (mVideoConfiguration == null) {
            return;
        }

        if (mPortrait != isPortrait) {
            //切换宽高
            int temp = mVideoConfiguration.width;
            mVideoConfiguration.width = mVideoConfiguration.height;
            mVideoConfiguration.height = temp;
            temp = displayMetrics.widthPixels;
            displayMetrics.widthPixels = displayMetrics.heightPixels;
            displayMetrics.heightPixels = temp;
        }

        mPortrait = isPortrait;
        restart();
    }

    /**
     * Needs both a recorder and a projection. After a full stop the recorder is null, so restart
     * does nothing.
     */
    public void restart() {
        if (mScreenRecorder == null || mMediaProjection == null) {
            return;
        }
        boolean wasStarted = mScreenRecorder.isStarted();
        stop(false);
        mScreenRecorder = new ScreenRecorder(mMediaProjection, displayMetrics, mPortrait);
        mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        if (wasStarted) {
            start();
        }
    }

    /**
     * Needs a live recorder, which exists between createMediaProjection and stop.
     */
    public boolean setScreenBps(int bps) {
        return mScreenRecorder.setVideoBps(bps);
    }

    /**
     * Rotation 0 or 180 counts as portrait. The receiver re-derives the orientation on every
     * configuration change.
     */
    private void initRotationListener(Context context) {
        //初始化方向数据
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        mPortrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mOrientationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int videoRotation = getVideoRotation();
                boolean isPortrait = videoRotation == 0 || videoRotation == 180;
                setPortrait(isPortrait);
            }
        };
        // Registered on the application context, which destroyMediaProjection and stop use to
        // unregister it.
        mContext.registerReceiver(mOrientationReceiver, filter);
    }

    /**
     * Maps the Surface rotation constants to degrees, and any unknown value maps to 0.
     */
    private int getVideoRotation() {
        int sensorOrientation;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        LogUtil.i("EZScreenRecorder", "getVideoRotation = " + rotation);
        switch (rotation) {
            case Surface.ROTATION_0:
                sensorOrientation = 0;
                break;
            case Surface.ROTATION_90:
                sensorOrientation = 90;
                break;
            case Surface.ROTATION_180:
                sensorOrientation = 180;
                break;
            case Surface.ROTATION_270:
                sensorOrientation = 270;
                break;
            default:
                sensorOrientation = 0;
                break;
        }

        return sensorOrientation;
    }
}
