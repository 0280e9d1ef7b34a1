/*
 * Runs one meeting session over a native handle created through JNA: it packs join and speed-test
 * settings into native structures, owns the local recorders (main camera, second camera stream,
 * screen share, microphone) that push data to that handle, and turns native events into app
 * callbacks. onMsg reads each event payload at once and posts most follow-up work to a Handler on
 * the TaskManager looper. Recorder fields, mStreamState, remote frame sizes and decode choices are
 * shared between those posted tasks and the synchronized methods. enterMeeting creates the
 * microphone recorder, so it must come before startAudio and muteLocal.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.camera.CameraPreviewListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.mediarecoder.video.effect.BeautyParams;
import com.oblatix.mediarecoder.video.effect.FilterType;
import com.oblatix.videotalk.EZVideoMeeting.OnCameraDataCallback;
import com.oblatix.videotalk.EZVideoMeeting.OnDisplayListener;
import com.oblatix.videotalk.EZVideoMeeting.OnScreenStartListener;
import com.oblatix.videotalk.bean.RemoteViewData;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientAudioAbr;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientNetQuality;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientSBavCustomMsg;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientScreenShare;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientSpeedTestParams;
import com.oblatix.videotalk.jna.BavClientSpeedTestResult;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientTransparent;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.BavClientVolume;
import com.oblatix.videotalk.jna.BavClientVolumeList;
import com.oblatix.videotalk.jna.DisplayCallback;
import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.utils.StringUtils;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.BavLogLevel;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.MoveRoomReason;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.NetQuality;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.ScaleType;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState;
import com.oblatix.videotalk.videomeeting.SpeedTestParam;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
import static com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState.BAV_SUB_STREAM_AUDIO;
import static com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
import static com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO;
import static com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO;
import static com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO;

/**
 * The native side calls back into this object through JNAApi.MsgCallback.onMsg, because the
 * constructor passes this to ez_meeting_create as the message receiver.
 */
public class EZVideoMeetingImpl implements JNAApi.MsgCallback {
    static {
        EZVideoTalk.getSdkVersionInfo();
    }

    private static final String TAG = "EZVideoMeetingImpl";

    /**
     * Holds the application context taken in the constructor, not the caller's context, so the
     * session does not keep an Activity alive.
     */
    private Context mContext;

    //事件回调
    private EZVideoMeetingCallBack mCallBack;
    //测速回调
    private EZSpeedTestCallBack mSpeedTestCallBack;

    //视频摄像头
    private EZCameraRecorder mVideoRecorder;
    //次要摄像头，双码流时使用
    private EZCameraRecorder mSmallVideoRecorder;
    //屏幕分享
    private EZScreenRecorder mEzScreenRecorder;
    //音频采集
    private EZMicPhoneRecorder mAudioRecorder;
    //渲染器
    private MyRenderer myRenderer;

    //是否是双码流模式
    private boolean enableDualVideoStreamMode;

    /**
     * Defaults are set in the constructor: main stream with ifi 2 and no preview encoding, second
     * stream at 320x240 with a 200*1024 to 800*1024 range, and screen share with ifi 2. The
     * setters below only ever assign non-null values, so these fields stay non-null and the
     * bitrate reads in startVideo and startSmallVideo can rely on them.
     */
    private VideoConfiguration videoConfiguration, smallVideoConfiguration, shareScreenConfig;
    /**
     * Its aec and captureInner flags decide useHKAEC, its audioType picks the upload bitrate in
     * startAudio and the m_audioType of the join structure.
     */
    private AudioConfiguration mAudioConfiguration = AudioConfiguration.createDefault();

    /**
     * Both parameter sets are stored so they can be applied to the microphone recorder that
     * enterMeeting creates later; the setters also apply them at once if a recorder already
     * exists.
     */
    private AGCParam mAgcParam;
    private AECParam mAecParam;

    /**
     * Read when enterMeeting builds the SoftAudioController; setAgcType also maps values 2 and 3
     * to enabling playback AGC on the native side.
     */
    private int agcType = 2;

    /**
     * Describes which local video streams are published: BIG_VIDEO for the main stream alone,
     * BOTH_VIDEO with the second stream, INVALID when video is stopped. isVideoStarted reads it
     * and it is synced to native on resume, suspend and dual-mode switches.
     */
    private StreamState mStreamState = BAV_STREAM_INVALID;
    //互斥锁，共享屏幕时，防止主动结束屏幕分享和应用前后台切换时结束屏幕分享冲突
    private final Object applyLock = new Object();

    /**
     * Keyed by the client id as a string and filled by the remote first-frame event 1003; event 26
     * looks sizes up here, using key "0" for a shared screen stream.
     */
    private Map<String, RemoteViewData> remoteViewDataMap = new HashMap<>();

    //房间内声音是否播放
    private boolean mEnableRoomSound = true;
    /**
     * Remembers the last hard-decode choice per client so setHardDecodePriority can skip repeats
     * and subScribe can reapply it after a new subscription.
     */
    private HashMap<Integer, Boolean> decodeEngineMap = new HashMap<>();

    private EZLogCallback mEZLogCallback;

    /**
     * Zero means no native instance; several methods return -1 (or 1.0f for getLastScale) instead
     * of calling native code in that case.
     */
    private long mNative;

    /**
     * Native callbacks post their work to this Handler so recorder changes and app callbacks run
     * on the TaskManager looper rather than on the thread that called onMsg.
     */
    private Handler mHandler;
    private TaskManager mTaskManager;
    private String mShareScreenName;
    /**
     * Non-null only when the last initAudioCallback chose the HKAEC path; enableRoomSound branches
     * on it. Held in a field so the JNA callback object stays reachable while native code may
     * still call it.
     */
    private PCMCallback pcmCallback;
    private OnCameraDataCallback mOnCameraDataCallback;

    /**
     * Reports the local preview's first frame to the app with client id 0, the same callback that
     * remote first frames use with their own client id.
     */
    private MyRenderer.LocalFirstFrameListener mLocalFirstFrameListener = new MyRenderer.LocalFirstFrameListener() {
        @Override
        public void onLocalFirstFrameDisplayed(int width, int height) {
            // Nothing is logged when no callback is set, because the log call sits inside the null
            // check.
            if (mCallBack != null) {
                mCallBack.onFirstFrameDisplayed(width, height, 0);
                LogUtil.i(TAG, "本地首帧显示:width = " + width + ",height = " + height);
            }
        }
    };

    EZVideoMeetingImpl(Context context) {
        // Field initializers such as mLogCallback have already run here, so the log callback
        // passed to ez_meeting_create is non-null.
        mContext = context.getApplicationContext();
        mTaskManager = new TaskManager();
        // The Handler is built before the native instance exists, because onMsg posts to mHandler
        // and native code may call onMsg once ez_meeting_create returns.
        mHandler = new Handler(mTaskManager.getLooper());
        mNative = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        myRenderer = MyRenderer.create(mContext);
        myRenderer.setLocalFirstFrameListener(mLocalFirstFrameListener);
        // codecOnPreview is turned off for both camera configurations; setVideoConfig and
        // setSmallVideoConfig keep forcing it off for replacements.
        videoConfiguration = new VideoConfiguration.Builder().setIfi(2).setCodecOnPreview(false).build();
        smallVideoConfiguration = new VideoConfiguration.Builder().setSize(320, 240).setBps(200 * 1024, 800 * 1024).setIfi(2).setCodecOnPreview(false).build();
        shareScreenConfig = new VideoConfiguration.Builder().setIfi(2).build();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // The listener is set on EZMediaRecorder statically, so a later session replaces it, and
        // release clears it.
        EZMediaRecorder.setOnErrorListener(new EZMediaRecorder.OnCaptureAndEncodeErrorListener() {
            @Override
            public void onError(final int code) {
                // 编码器出错时重启视频采集
                if (code == 30252) {
                    // For error code 30252 the main video is restarted on the handler thread; both
                    // calls pass false, so the restart does not sync any stream state change to
                    // native. Any other code goes to the app as onNotify.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopVideo(false);
                            startVideo(false);
                        }
                    });
                } else {
                    if (mCallBack != null) {
                        mCallBack.onNotify(code);
                    }
                }
            }
        });
    }

    void setLocalView(Surface surface, int width, Activity activity) {
        // release calls this four times with a null surface, for width values 0 to 3, to detach
        // every preview target.
        myRenderer.setPreviewSurface(surface, width, activity);
    }

    int setRemoteWindow(Surface surface, int clientId, StreamState streamType) {
        // A null stream type returns -1 without reaching native code.
        if (streamType == null) {
            return -1;
        }
        return NativeAPI.setDisplay(mNative, surface, clientId, streamType.getValue());
    }

    synchronized int reSubscribeStream(int clientId, StreamState streamType) {
        if (streamType == null) {
            return -1;
        }
        // Asks native to switch which stream of a remote client is received; null stream type
        // returns -1.
        return JNAApi.sJNAApi.ez_meeting_setRemoteVideoStreamType(mNative, clientId, streamType.getValue());
    }

    void setLocalScaleType(ScaleType scaleType) {
        // Applies to the local preview only; remote views use setScaleType with a client id.
        myRenderer.setScaleType(scaleType.getValue());
    }

    synchronized void setScaleType(int clientId, ScaleType scaleType) {
        JNAApi.sJNAApi.ez_meeting_setScaleType(mNative, clientId, scaleType.getValue());
    }

    synchronized int enterMeeting(VideoMeetingParam param) {
        LogUtil.i(TAG, "enterConfluence");
        // Returns -1 without a native handle; otherwise the result is the native enter call's
        // return code.
        if (mNative == 0) {
            return -1;
        }
        // Audio mode is chosen from the aec flag before the recorder is created.
        EZAudioManager.getInstance().init(mContext);
        if(mAudioConfiguration != null){
            EZAudioManager.getInstance().setAudioMode(mAudioConfiguration.aec);
        }


        // A new microphone recorder is created on every call; startAudio, muteLocal and
        // inputAudioCaptureData all act on this object, so audio cannot start before entering.
        mAudioRecorder = new EZMicPhoneRecorder(mContext, new SoftAudioController(mContext,param.debugAudioFilePath,agcType));

        // Stored AGC and AEC settings from before entering are applied here to the fresh recorder.
        if(mAgcParam != null){
            mAudioRecorder.setAGCParam(mAgcParam);
        }

        if(mAecParam != null){
            mAudioRecorder.setAECParam(mAecParam);
        }

        // Each string is copied into its fixed byte array of the native structure starting at
        // offset 0; fields skipped because the string is null or empty keep the array's initial
        // contents.
        BavClientStructureConfluenceParam.ByReference structureConfluenceParam = new BavClientStructureConfluenceParam.ByReference();
        structureConfluenceParam.m_iCltType = (byte) param.iCltType;
        if (!TextUtils.isEmpty(param.appId)) {
            System.arraycopy(param.appId.getBytes(), 0, structureConfluenceParam.m_szAppId, 0, param.appId.length());
        }

        if (!TextUtils.isEmpty(param.userRoomId)) {
            System.arraycopy(param.userRoomId.getBytes(), 0, structureConfluenceParam.m_szUserRoomId, 0, param.userRoomId.length());
        }
        structureConfluenceParam.m_iAuthType = param.authType;
        structureConfluenceParam.m_iRoomId = param.roomId;
        structureConfluenceParam.m_uClientId = param.clientId;

        if (!TextUtils.isEmpty(param.password)) {
            System.arraycopy(param.password.getBytes(), 0, structureConfluenceParam.m_szPassword, 0, param.password.length());
        }

        if (!TextUtils.isEmpty(param.customerId)) {
            System.arraycopy(param.customerId.getBytes(), 0, structureConfluenceParam.m_szCustomId, 0, param.customerId.length());
        }

        // The server addresses are copied with no null or empty check, so param.stsServer and
        // param.vcServer must be set.
        System.arraycopy(param.stsServer.getBytes(), 0, structureConfluenceParam.m_szStsAddr, 0, param.stsServer.length());
        System.arraycopy(param.vcServer.getBytes(), 0, structureConfluenceParam.m_szVcAddr, 0, param.vcServer.length());
        // Ports are narrowed to 16 bits: 8443 stays 8443, and 65535 becomes -1 as a short while
        // keeping the same bit pattern.
        structureConfluenceParam.m_iStsPort = (short) param.stsPort;
        structureConfluenceParam.m_iVcPort = (short) param.vcPort;
        if (!TextUtils.isEmpty(param.extensions)) {
            System.arraycopy(param.extensions.getBytes(), 0, structureConfluenceParam.m_szExtensionParas, 0, param.extensions.length());
        }

        if (!TextUtils.isEmpty(param.adaptParas)) {
            System.arraycopy(param.adaptParas.getBytes(), 0, structureConfluenceParam.m_szAdaptParas, 0, param.adaptParas.length());
        }

        // Missing debug directories are created before their path is handed to native code; the
        // result of mkdirs is not checked.
        if (!TextUtils.isEmpty(param.debugAudioFilePath)) {
            File audioFile = new File(param.debugAudioFilePath);
            if (!audioFile.exists()) {
                audioFile.mkdirs();
            }
            System.arraycopy(param.debugAudioFilePath.getBytes(), 0, structureConfluenceParam.m_szAudioFilePath, 0, param.debugAudioFilePath.length());
        }

        if (!TextUtils.isEmpty(param.debugVideoFilePath)) {
            File videoFile = new File(param.debugVideoFilePath);
            if (!videoFile.exists()) {
                videoFile.mkdirs();
            }
            System.arraycopy(param.debugVideoFilePath.getBytes(), 0, structureConfluenceParam.m_szVideoFilePath, 0, param.debugVideoFilePath.length());
        }

        // 0 when no audio configuration is set, otherwise the configured audioType, matching the
        // bitrate choice in startAudio.
        structureConfluenceParam.m_audioType = mAudioConfiguration == null ? 0 : mAudioConfiguration.audioType;

        structureConfluenceParam.m_iPublicKeyVersion = param.publicKeyVersion;

        if (!TextUtils.isEmpty(param.szPublicKey)) {
            System.arraycopy(param.szPublicKey.getBytes(), 0, structureConfluenceParam.m_szPublicKey, 0, param.szPublicKey.length());
        }

        // JNA Structure.write copies the Java field values into native memory; without it the
        // native call would see the structure's memory without these assignments.
        structureConfluenceParam.write();

        LogUtil.i(TAG, "enterConfluence" + structureConfluenceParam.toJson());

        return JNAApi.sJNAApi.ez_meeting_enter(mNative, structureConfluenceParam);
    }

    private void initAudioCallback(){
        // Chooses between two playback paths: with HKAEC the SDK hands PCM data to Java and the
        // microphone recorder plays it, otherwise the callback is removed and native code plays
        // the room sound itself.
        boolean useHardEcho = useHKAEC();

        if(useHardEcho){ // 使用HKAEC时，由SDK回调待播放的PCM数据
            pcmCallback = new PCMCallback() {
                @Override
                public void onAudioData(Pointer pBuffer, int nSize) {
                    // The native buffer is read into a fresh array of nSize bytes from offset 0
                    // before being passed on.
                    byte[] mData = new byte[nSize];
                    pBuffer.read(0L, mData, 0, nSize);
                    // A 40-byte buffer whose first four bytes match this header is treated as a
                    // control marker rather than audio: it applies the audio configuration to the
                    // recorder and starts playback; every other buffer is fed to the recorder as
                    // PCM.
                    if (nSize == 40 && mData[0] == 0x49 && mData[1] == 0x4D && mData[2] == 0x4B && mData[3] == 0x48) {
                        // IMKH
                        if(mAudioRecorder != null){
                            if (mAudioConfiguration != null) {
                                mAudioRecorder.setAudioConfig(mAudioConfiguration);
                            }
                            // Playback starts only while room sound is enabled, so
                            // enableRoomSound(false) before this marker keeps the recorder silent.
                            if (mEnableRoomSound) {
                                mAudioRecorder.startPlay();
                            }
                        }
                    } else {
                        if(mAudioRecorder != null){
                            mAudioRecorder.inputAudioData(mData, nSize);
                        }
                    }
                }
            };

            JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNative, pcmCallback);
        } else {
            // Clearing pcmCallback here is what makes enableRoomSound use the native path.
            JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNative,null);
            pcmCallback = null;
        }
        LogUtil.i(TAG, "initAudioCallback support HKAEC " + useHardEcho);
    }

    int startSpeedTest(SpeedTestParam param) {
        // Returns -1 without a native handle; the measured result arrives later as event 28 and
        // goes to mSpeedTestCallBack.
        LogUtil.i(TAG, "startSpeedTest");
        if (mNative == 0) {
            return -1;
        }

        BavClientSpeedTestParams.ByReference bavClientSpeedTestParams = new BavClientSpeedTestParams.ByReference();
        bavClientSpeedTestParams.m_iStsPort = (short) param.stsPort;
        // The server address and ticket are copied without an empty check, so both must be
        // non-null.
        System.arraycopy(param.stsServer.getBytes(), 0, bavClientSpeedTestParams.m_szStsAddr, 0, param.stsServer.length());
        System.arraycopy(param.ticket.getBytes(), 0, bavClientSpeedTestParams.m_szPassword, 0, param.ticket.length());
        bavClientSpeedTestParams.m_expectedUpBandwidth = param.upBandwidth;
        bavClientSpeedTestParams.m_expectedDownBandwidth = param.downBandwidth;
        bavClientSpeedTestParams.m_testInterval = param.testInterval;

        bavClientSpeedTestParams.m_iPublicKeyVersion = param.publicKeyVersion;

        if (!TextUtils.isEmpty(param.szPublicKey)) {
            System.arraycopy(param.szPublicKey.getBytes(), 0, bavClientSpeedTestParams.m_szPublicKey, 0, param.szPublicKey.length());
        }

        if (!TextUtils.isEmpty(param.extensions)) {
            System.arraycopy(param.extensions.getBytes(), 0, bavClientSpeedTestParams.m_szExtensionParas, 0, param.extensions.length());
        }

        // As in enterMeeting, write pushes the Java fields into native memory before the structure
        // is passed.
        bavClientSpeedTestParams.write();

        LogUtil.i(TAG, "startSpeedTest" + bavClientSpeedTestParams.toJson());

        return JNAApi.sJNAApi.ez_meeting_startSpeedTest(mNative, bavClientSpeedTestParams);
    }

    int stopSpeedTest() {
        if (mNative == 0) {
            return -1;
        }
        LogUtil.i(TAG, "stopSpeedTest");
        return JNAApi.sJNAApi.ez_meeting_stopSpeedTest(mNative);
    }

    synchronized String getStatistics() {
        // Returns whatever string the native side reports for the current session.
        return JNAApi.sJNAApi.ez_meeting_get_statistics(mNative);
    }

    synchronized void exitMeeting() {
        // Teardown order: audio is muted to native and stopped, video stops with suspend so native
        // learns the stream is invalid, screen share stops with type 0, the camera holder is
        // reset, and the PCM callback is detached before the native exit so no PCM arrives after
        // it. MediaProcessor.onExitRoom pairs with onEnterRoom in onJoinSucceed.
        LogUtil.i(TAG, "exitMeeting");
        stopAudio();
        stopVideo(true);
        stopShareScreenWithType(0);
        CameraHolder.instance().reset();
        JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNative, null);
        JNAApi.sJNAApi.ez_meeting_exit(mNative, 0);
        MediaProcessor.onExitRoom();
    }

    synchronized void dissolveMeeting() {
        LogUtil.i(TAG, "dissolveMeeting");
        // Calls the native dissolve with the current handle; local capture is left running, unlike
        // exitMeeting.
        JNAApi.sJNAApi.ez_meeting_dissolve(mNative);
    }

    synchronized int startVideo(boolean isResume){
        // Returns -1 if a main recorder already exists, so repeated calls do not open the camera
        // twice. The main stream bitrate is reported to native, then the second stream is started
        // when dual mode is on and mStreamState set to BOTH_VIDEO, otherwise to BIG_VIDEO.
        LogUtil.i(TAG,"startVideo " + isResume);
        if (mVideoRecorder == null) {
            mVideoRecorder = new EZCameraRecorder(myRenderer);
            mVideoRecorder.setHandler(mNative, mHandler, 1);
            if (videoConfiguration != null) {
                mVideoRecorder.setVideoConfiguration(this.videoConfiguration);
            }
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();
            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative,BAV_SUB_STREAM_BIG_VIDEO.getValue(), this.videoConfiguration.bps);
            if(enableDualVideoStreamMode){
                startSmallVideo();
                mStreamState = BAV_SUB_STREAM_BOTH_VIDEO;
            } else {
                mStreamState = BAV_SUB_STREAM_BIG_VIDEO;
            }
            // Only a resume syncs the new stream state; a fresh start such as the encoder restart
            // in the constructor does not.
            if(isResume){
                JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
            }

            return 0;
        }
        return -1;
    }

    synchronized int stopVideo(boolean isSuspend) {
        // The second stream is stopped first since it runs only alongside the main one;
        // stopSmallVideo's -1 when none exists is ignored. Always returns 0 and leaves
        // mStreamState at INVALID.
        LogUtil.i(TAG, "stopVideo " + isSuspend);
        stopSmallVideo();
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }
        mStreamState = StreamState.BAV_STREAM_INVALID;
        // Only a suspend tells native that no video is published.
        if (isSuspend) {
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }

    void setPreviewConfig(CameraConfiguration configuration) {
        if (configuration != null) {
            CameraHolder.instance().setConfiguration(configuration);
        }
    }

    /**
     * need restart camera
     */
    void setVideoConfig(VideoConfiguration configuration) {
        // If the main recorder is running and the size changes, it is stopped, reconfigured and
        // restarted at once. Example: running at 1280x720, a new 640x480 config restarts capture;
        // a config at 1280x720 with another bitrate is only stored and takes effect at the next
        // startVideo. The caller's object becomes the stored config and has codecOnPreview forced
        // to false.
        if (configuration != null) {
            if (mVideoRecorder != null && mVideoRecorder.isStarted() && videoConfiguration != null) {
                //resize video
                if (configuration.width != videoConfiguration.width || configuration.height != videoConfiguration.height) {
                    LogUtil.i(TAG, String.format(Locale.CHINA, "resetVideoResolution old : %d * %d new : %d * %d",
                            videoConfiguration.width, videoConfiguration.height, configuration.width, configuration.height));
                    mVideoRecorder.stop();
                    videoConfiguration = configuration;
                    videoConfiguration.codecOnPreview = false;
                    mVideoRecorder.setVideoConfiguration(videoConfiguration);
                    mVideoRecorder.start();
                    return;
                }
            }
            videoConfiguration = configuration;
            videoConfiguration.codecOnPreview = false;
        }
    }

    void setSmallVideoConfig(VideoConfiguration configuration) {
        // Same rule as setVideoConfig, applied to the second stream's recorder and configuration.
        if (configuration != null) {
            if (mSmallVideoRecorder != null && mSmallVideoRecorder.isStarted() && smallVideoConfiguration != null) {
                //resize video
                if (configuration.width != smallVideoConfiguration.width || configuration.height != smallVideoConfiguration.height) {
                    LogUtil.i(TAG, String.format(Locale.CHINA, "resetVideoResolution old : %d * %d new : %d * %d",
                            smallVideoConfiguration.width, smallVideoConfiguration.height, configuration.width, configuration.height));
                    mSmallVideoRecorder.stop();
                    smallVideoConfiguration = configuration;
                    smallVideoConfiguration.codecOnPreview = false;
                    mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
                    mSmallVideoRecorder.start();
                    return;
                }
            }
            smallVideoConfiguration = configuration;
            smallVideoConfiguration.codecOnPreview = false;
        }
    }

    void setAudioConfiguration(AudioConfiguration configuration) {
        // A null configuration keeps the previous one, but initAudioCallback still runs, so the
        // PCM callback choice is re-evaluated either way.
        if (configuration != null) {
            this.mAudioConfiguration = configuration;
            EZAudioManager.getInstance().setAudioMode(mAudioConfiguration.aec);
        }

        // Set the audio configuration before entering the meeting, since enterMeeting and
        // startAudio read it and this call installs or removes the PCM callback.
        initAudioCallback();
    }

    public void setAgcType(int agcType) {
        // Stored for the next enterMeeting, which passes it to SoftAudioController; with a native
        // handle, 2 or 3 enables playback AGC (sends 1) and any other value disables it (sends 0).
        this.agcType = agcType;
        if (mNative != 0) {
            // 类型2、3开启播放端AGC
            JNAApi.sJNAApi.ez_set_play_agc_enable(mNative, agcType == 2 || agcType == 3 ? 1 : 0);
        }
    }

    public void setAECParam(AECParam param){
        // Without a recorder the value waits until enterMeeting applies it.
        mAecParam = param;
        if(mAudioRecorder != null){
            mAudioRecorder.setAECParam(param);
        }
    }

    public void setAGCParam(AGCParam param){
        mAgcParam = param;
        if(mAudioRecorder != null){
            mAudioRecorder.setAGCParam(param);
        }
    }

    void inputAudioCaptureData(byte[] data,int len){
        // Externally captured audio is dropped when no microphone recorder exists yet.
        if(mAudioRecorder != null){
            mAudioRecorder.inputCaptureData(data,len);
        }
    }

    // 开关双码流模式，视频已开启时同步启停小码流
    synchronized void enableDualVideoStreamMode(boolean enable) {
        // Returns at once if the mode is unchanged. With video off, only the flag is stored and
        // startVideo acts on it later. With video on, the second stream is started or stopped; if
        // that returns non-zero, neither mStreamState nor native is updated.
        LogUtil.i(TAG, "enableDualVideoStreamMode " + enable);
        if (enableDualVideoStreamMode == enable) {
            return;
        }
        enableDualVideoStreamMode = enable;
        if (mVideoRecorder == null) {
            return;
        }

        int re = enableDualVideoStreamMode ? startSmallVideo() : stopSmallVideo();
        if (re != 0) {
            return;
        }

        mStreamState = enableDualVideoStreamMode ? BAV_SUB_STREAM_BOTH_VIDEO : BAV_SUB_STREAM_BIG_VIDEO;

        JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
    }

    //打开小码流摄像头
    private int startSmallVideo() {
        // Returns -1 when a second recorder already exists. Passing 11 instead of 1 to setHandler
        // and true to the constructor distinguishes it from the main recorder; its bitrate is then
        // reported to native as the MIN_VIDEO stream.
        if (mSmallVideoRecorder == null) {
            mSmallVideoRecorder = new EZCameraRecorder(myRenderer, true);
            mSmallVideoRecorder.setHandler(mNative, mHandler, 11);
            if (smallVideoConfiguration != null) {
                mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
            }
            mSmallVideoRecorder.setCanPushData(true);
            mSmallVideoRecorder.start();

            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, BAV_SUB_STREAM_MIN_VIDEO.getValue(), smallVideoConfiguration.bps);

            return 0;
        }
        return -1;
    }

    //关闭小码流摄像头
    private int stopSmallVideo() {
        // Returns -1 when no second recorder exists, 0 after stopping and discarding it.
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            mSmallVideoRecorder = null;
            return 0;
        }
        return -1;
    }

    void startAudio() {
        // Depends on the recorder created in enterMeeting; it is reused after stopAudio, so audio
        // can be started again without re-entering.
        LogUtil.i(TAG, "startAudio");
        mAudioRecorder.setHandler(mNative, mHandler, 2, true);
        if (mAudioConfiguration != null) {
            mAudioRecorder.setAudioConfig(mAudioConfiguration);
        }
        mAudioRecorder.setCanPushData(true);
        mAudioRecorder.start();

        // Reported audio bitrate: 32000 by default, 64000 when audioType is 1; event 31 can later
        // lower what the recorder actually sends.
        int bps = 32000;
        int audioType = mAudioConfiguration == null ? 0 : mAudioConfiguration.audioType;
        if (audioType == 1) { // 高音质
            bps = 64000;
        }

        JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative,BAV_SUB_STREAM_AUDIO.getValue(), bps);

        if(!useHKAEC()){
            // HKAEC模式下接入房间自动设置语音消除混音打开
            JNAApi.sJNAApi.ez_talk_setSoundMode(mNative,0,mAudioRecorder.getSessionId());
        }

        // Unmuting native is the last step, after the recorder is already started.
        NativeAPI.syncMuteStat(mNative, false);
    }

    void stopAudio() {
        LogUtil.i(TAG, "stopAudio");
        //stop push data
        NativeAPI.syncMuteStat(mNative, true);

        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
    }

    public void setSpeakerPhoneOn(boolean bOn) {
        EZAudioManager.getInstance().setSpeakerPhoneOn(bOn);
    }

    public int getDecodeEngine(int clientId) {
        // Returns the native value for the given client.
        return JNAApi.sJNAApi.ez_meeting_get_decode_engine(mNative, clientId);
    }

    static void checkHardCondition(boolean mustHard) {
        // Static and needs no meeting handle; true is sent as 1 and false as 0.
        JNAApi.sJNAApi.ez_meeting_check_hard_condition(mustHard ? 1 : 0);
    }


    void enableRoomSound(boolean enable) {
        // The flag is stored first because the PCM marker in initAudioCallback reads it. Without a
        // PCM callback native code switches room sound; with one, the microphone recorder's
        // playback is started or stopped, and nothing happens if that recorder does not exist yet.
        this.mEnableRoomSound = enable;
        if(pcmCallback == null){
            JNAApi.sJNAApi.ez_meeting_enable_room_sound(mNative, enable ? 1 : 0);
        } else {
            if(mAudioRecorder == null){
                return;
            }

            if (enable) {
                mAudioRecorder.startPlay();
            } else {
                mAudioRecorder.stopPlay();
            }
        }
    }

    void muteLocal(boolean enable) {
        // Needs the recorder from enterMeeting.
        mAudioRecorder.mute(enable);
    }

    boolean isVideoStarted() {
        // True for BIG_VIDEO and BOTH_VIDEO; stopVideo is what sets INVALID again.
        return mStreamState != StreamState.BAV_STREAM_INVALID;
    }

    //开启本地录制
    synchronized boolean startLocalVideoRecord(String path) {
        // Returns false when the parent directory is missing and cannot be created, or when the
        // main camera is not running; recording is done by the main recorder.
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return mVideoRecorder != null && mVideoRecorder.startLocalVideoRecord(path);
    }

    //停止本地录制
    synchronized boolean stopLocalVideoRecord() {
        // Returns true whether or not a recorder was running.
        if (mVideoRecorder != null) mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    synchronized boolean startRemoteVideoRecord(String filePath, int clientId) {
        // Same directory rule as local recording; the recording itself is done by native code for
        // the given client.
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, filePath, clientId);
    }

    synchronized boolean stopRemoteVideoRecord(int clientId) {
        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, clientId);
    }


    void setShareScreenConfig(VideoConfiguration shareScreenConfig) {
        // A null value keeps the current configuration, which onActivityResult hands to the screen
        // recorder.
        if (shareScreenConfig != null) {
            this.shareScreenConfig = shareScreenConfig;
        }
    }

    /**
     * Set by initShareScreen and cleared by stopShareScreenWithType; event 17 reports the share
     * result through it.
     */
    private OnScreenStartListener onScreenStartListener;
    /**
     * Remembered so onActivityResult can match the permission result to this request.
     */
    private int requestMediaProjection;

    void initShareScreen(String shareScreenName, OnScreenStartListener onScreenStartListener) {
        // Must run before requestShareScreenPermission, which calls the screen recorder created
        // here; an existing recorder is kept.
        LogUtil.i(TAG, "initShareScreen");
        this.onScreenStartListener = onScreenStartListener;
        mShareScreenName = shareScreenName;
        if (mEzScreenRecorder == null) {
            mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);
        }
    }

    //请求录屏权限
    void requestShareScreenPermission(Activity activity, int requestMediaProjection) {
        LogUtil.i(TAG, "requestShareScreenPermission");
        // Stores the request code, then asks the screen recorder to request capture permission on
        // the given activity.
        this.requestMediaProjection = requestMediaProjection;
        mEzScreenRecorder.requestPermission(activity, requestMediaProjection);
    }

    /**
     * 注册录屏权限结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     * @param service     服务
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, Service service) {
        // Runs under applyLock so it cannot interleave with stopShareScreenWithType or the share
        // event. On a matching OK result it creates the projection, keeps the configuration the
        // recorder returns, asks native to start sharing with type 1 and reports the share
        // bitrate; capture starts only when event 17 confirms. Any other result drops the screen
        // recorder, so initShareScreen must run again.
        synchronized (applyLock) {
            if (mEzScreenRecorder != null && resultCode == Activity.RESULT_OK && requestCode == requestMediaProjection) {
                LogUtil.i(TAG, "startShareScreen");
                mEzScreenRecorder.createMediaProjection(data, service);
                if (shareScreenConfig != null) {
                    shareScreenConfig = mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
                }

                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, 1);

                JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative,BAV_SUB_STREAM_SHARE_VEDIO.getValue(),shareScreenConfig.bps);

            } else {
                mEzScreenRecorder = null;
            }
        }
    }

    /**
     * 停止录屏
     *
     * @param stopType 停止类型，0 或 3
     */
    void stopShareScreenWithType(int stopType) {
        // Type 0 stops the local screen recorder and tells native; type 3 only tells native and
        // keeps the recorder; any other value only clears the listener. The listener is cleared in
        // every case, so a late event 17 no longer reports a result.
        LogUtil.i(TAG, "stopShareScreenWithType " + stopType);
        synchronized (applyLock) {
            onScreenStartListener = null;
            if (stopType == 0 && mEzScreenRecorder != null) {
                mEzScreenRecorder.stop();
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, stopType);
                mEzScreenRecorder = null;
            } else if (stopType == 3) {
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mShareScreenName, stopType);
            }
        }
    }

    void setMsgCallBack(EZVideoMeetingCallBack callBack) {
        // Read by every posted event task when it runs, so a callback set later still receives
        // events already queued.
        mCallBack = callBack;
    }

    void setSpeedTestCallBack(EZSpeedTestCallBack callBack) {
        mSpeedTestCallBack = callBack;
    }

    void setLogCallback(EZLogCallback logCallback){
        // Java-side logs from LogUtil reach the app with level 0, native logs through mLogCallback
        // with level 1; this replaces LogUtil's global callback, which release clears.
        mEZLogCallback = logCallback;
        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onRcvLog(String log) {
                if(mEZLogCallback != null){
                    mEZLogCallback.onRcvLog(0,log);
                }
            }
        });
    }

    // type 0 为通知，1 为错误；已处理的事件直接返回，其余交给 filteredBySDK 后转发给应用
    @Override
    public int onMsg(final int type, final int eventCode, final Pointer pInfo, final int delay, final long pUser, final int clientId) {
        // Type 0 events are matched by code; each payload structure is read on the calling thread
        // before posting, so posted tasks use the Java copy rather than pInfo. Events 35 and 1004
        // call the app callback directly on the calling thread. Unhandled codes, and any type
        // other than 0 except 1 with 50011, fall through to filteredBySDK. Every path returns 0.
        if (type == 0) {
            LogUtil.i(TAG, "meeting onMsg eventCode = " + eventCode);
            if (eventCode == 1) {
                LogUtil.i(TAG, "开始推流");
                return 0;
            } else if (eventCode == 2) {
                // Encoder command: info type 0 applies m_iMaxBitRate to the recorder of the named
                // stream, info type 1 asks that recorder for a sync frame; a stream with no
                // running recorder is skipped.
                final BavClientSBavCmd cmd = new BavClientSBavCmd(pInfo);
                cmd.read();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "meeting onMsg m_enInfoType = " + cmd.m_enInfoType + " cmd.m_eStreamType = " + cmd.m_eStreamType);
                        if (cmd.m_enInfoType == 0) {
                            if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                if (mVideoRecorder != null) {
                                    mVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                            } else if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                if (mSmallVideoRecorder != null) {
                                    mSmallVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                            } else if (cmd.m_eStreamType == BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                if (mEzScreenRecorder != null) {
                                    mEzScreenRecorder.setScreenBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                            }
                            LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + cmd.m_struEncode.m_iMaxBitRate);
                        } else if (cmd.m_enInfoType == 1) {
                            LogUtil.i(TAG, "强制I帧 m_eStreamType =" + cmd.m_eStreamType);
                            if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                if (mVideoRecorder != null) {
                                    mVideoRecorder.requestSyncFrame();
                                }
                            } else if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                if (mSmallVideoRecorder != null) {
                                    mSmallVideoRecorder.requestSyncFrame();
                                }
                            } else if (cmd.m_eStreamType == BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                if (mEzScreenRecorder != null) {
                                    mEzScreenRecorder.requestSyncFrame();
                                }
                            }
                        }
                    }
                });
                return 0;
            } else if (eventCode == 4) {
                final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pInfo);
                joinInfo.read();

                LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.onJoinRoom(joinInfo);
                        }
                    }
                });
                return 0;
            } else if (eventCode == 5) {
                LogUtil.i(TAG, "onMsg----有客户端退出房间");

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            // The room id is fetched from native status when the task runs, not
                            // when the event arrived.
                            int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                            mCallBack.onQuitRoom(roomId, clientId);
                        }
                    }
                });
                return 0;
            } else if (eventCode == 17) {
                final BavClientScreenShare screenShare = new BavClientScreenShare(pInfo);
                screenShare.read();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Held under applyLock so the share start or teardown cannot race
                        // onActivityResult or stopShareScreenWithType.
                        synchronized (applyLock) {
                            if (screenShare.m_iType == 1) {
                                // Result 1 starts capture. Result 0 destroys the projection and
                                // drops the recorder, but only while a listener is set, since that
                                // check encloses it; the listener then gets the result.
                                if (screenShare.m_sResult == 1 && mEzScreenRecorder != null) {
                                    //startShareScreen
                                    mEzScreenRecorder.setCanPushData(true);
                                    mEzScreenRecorder.start();
                                }

                                if (onScreenStartListener != null) {
                                    if (screenShare.m_sResult == 0 && mEzScreenRecorder != null) {
                                        mEzScreenRecorder.destroyMediaProjection();
                                        mEzScreenRecorder = null;
                                    }
                                    onScreenStartListener.onScreenShareResult(screenShare.m_sResult);
                                }
                            } else if (screenShare.m_iType == 3) {
                                if (mCallBack != null) {
                                    mCallBack.onForceStopShareScreen();
                                }
                            }
                        }
                    }
                });
                return 0;
            } else if (eventCode == 35) {
                BavClientTransparent bavTransparent = new BavClientTransparent(pInfo);
                bavTransparent.read();
                // The content pointer is read for iLength bytes and turned into a string; this
                // event calls the app directly, without posting.
                String grayData = StringUtils.bytes2String(bavTransparent.m_strContent.getByteArray(0, bavTransparent.iLength));
                LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_ADAPTE_STRATEGY = " + grayData);
                if (mCallBack != null) {
                    mCallBack.onBavGrayParam(grayData);
                }
                return 0;
            } else if (eventCode == 1003) {
                LogUtil.i(TAG, "onMsg----首帧显示");
                // Remote first frame: the size is stored in remoteViewDataMap for later stats
                // events, but only while a callback is set, since the store sits inside that
                // check.
                final BavClientVideoTalkVideoSize videoInfo = new BavClientVideoTalkVideoSize(pInfo);
                videoInfo.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            RemoteViewData viewData = new RemoteViewData();
                            viewData.clientId = clientId;
                            viewData.height = videoInfo.height;
                            viewData.width = videoInfo.width;
                            remoteViewDataMap.put(String.valueOf(clientId), viewData);
                            mCallBack.onFirstFrameDisplayed(viewData.width, viewData.height, clientId);
                            LogUtil.i(TAG, "首帧显示:width = " + viewData.width + ",height = " + viewData.height);
                        }
                    }
                });
                return 0;

            } else if (eventCode == 1004) {
                // Reports delay in milliseconds with the client id, directly on the calling
                // thread.
                if (mCallBack != null) {
                    mCallBack.onBadNet(delay, clientId);
                    LogUtil.w(TAG, "onMsg----onBadNet " + delay + "ms");
                }
                return 0;
            } else {
                switch (eventCode) {
                    case 9: {
                        final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pInfo);
                        joinInfo.read();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onClientUpdated(joinInfo);
                                }
                            }
                        });
                    }
                    return 0;

                    case 10: {
                        final BavClientVolume clientVolume = new BavClientVolume(pInfo);
                        clientVolume.read();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onClientVolume(clientVolume.m_uClientId, clientVolume.m_sVolume);
                                }
                            }
                        });
                    }
                    return 0;

                    case 11: {
                        final BavClientAudioAvailable audioAvailable = new BavClientAudioAvailable(pInfo);
                        audioAvailable.read();
                        LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "音频状态变更[用户%d][%d]", audioAvailable.m_uClientId, audioAvailable.m_sAvailable));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onClientAudioAvailable(audioAvailable);
                                }
                            }
                        });
                    }
                    return 0;

                    case 12: {
                        final BavClientVideoAvailable videoAvailable = new BavClientVideoAvailable(pInfo);
                        videoAvailable.read();
                        LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "视频状态变更[用户%d][%d]", videoAvailable.m_uClientId, videoAvailable.m_sAvailable));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onClientVideoAvailable(videoAvailable);
                                }
                            }
                        });
                    }
                    return 0;

                    case 13: {
                        final BavClientShareAvailable shareAvailable = new BavClientShareAvailable(pInfo);
                        shareAvailable.read();
                        LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "分享状态变更[用户%d][%d]", shareAvailable.m_uClientId, shareAvailable.m_sAvailable));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onShareStateChange(shareAvailable);
                                }
                            }
                        });
                    }
                    return 0;

                    case 19: {
                        final BavClientNetQuality netQuality = new BavClientNetQuality(pInfo);
                        netQuality.read();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    // Up and down link values are converted to NetQuality before
                                    // reaching the app.
                                    mCallBack.onClientNetQuality(netQuality.m_uClientId,
                                            NetQuality.make(netQuality.m_sUpType),
                                            NetQuality.make(netQuality.m_sDownType));
                                }
                            }
                        });
                    }
                    return 0;

                    case 20: {
                        final BavClientStatistics statistics = new BavClientStatistics(pInfo);
                        statistics.read();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onNetStatistics(statistics);
                                }
                            }
                        });
                    }
                    return 0;
                    case 21: {
                        // Join success is handled in onJoinSucceed, which does part of its work on
                        // this thread.
                        onJoinSucceed();
                    }
                    return 0;
                    case 22: {
                        final BavClientMoveOut moveOut = new BavClientMoveOut(pInfo);
                        moveOut.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onMoveOut(MoveRoomReason.make(moveOut.m_sReason));
                                }
                            }
                        });
                    }
                    return 0;
                    case 23: {
                        final BavClientVolumeList volumeList = new BavClientVolumeList(pInfo);
                        volumeList.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onClientVolumeList(volumeList.m_uClientId, volumeList.m_sVolume, volumeList.m_uClientNum, volumeList.m_uTotal);
                                }
                            }
                        });
                    }
                    return 0;
                    case 24:{
                        final BavClientSBavLocalVideoStats bavLocalVideoStats = new BavClientSBavLocalVideoStats(pInfo);
                        bavLocalVideoStats.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mCallBack != null){
                                    int width = 0,height = 0;
                                    // The size comes from the local configuration for the matching
                                    // stream; an unknown stream type reports 0x0.
                                    if(bavLocalVideoStats.streamType == BAV_SUB_STREAM_BIG_VIDEO.getValue()){
                                        width = videoConfiguration.width;
                                        height = videoConfiguration.height;
                                    } else if(bavLocalVideoStats.streamType == BAV_SUB_STREAM_MIN_VIDEO.getValue()){
                                        width = smallVideoConfiguration.width;
                                        height = smallVideoConfiguration.height;
                                    } else if(bavLocalVideoStats.streamType == BAV_SUB_STREAM_SHARE_VEDIO.getValue()){
                                        width = shareScreenConfig.width;
                                        height = shareScreenConfig.height;
                                    }

                                    mCallBack.onLocalVideoStats(bavLocalVideoStats,width,height);
                                }

                            }
                        });

                    }
                    return 0;
                    case 25:{
                        final BavClientSBavLocalAudioStats bavLocalAudioStats = new BavClientSBavLocalAudioStats(pInfo);
                        bavLocalAudioStats.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mCallBack != null){
                                    mCallBack.onLocalAudioStats(bavLocalAudioStats);
                                }
                            }
                        });

                    }
                    return 0;
                    case 26:{
                        final BavClientSBavRemoteVideoStats bavRemoteVideoStats = new BavClientSBavRemoteVideoStats(pInfo);
                        bavRemoteVideoStats.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mCallBack != null){
                                    RemoteViewData viewData = null;
                                    // A shared screen's size is looked up under key "0", other
                                    // streams under the sender's client id. Stats are dropped
                                    // until a first frame has stored a size, and when the received
                                    // frame rate is 0.
                                    if (bavRemoteVideoStats.streamType == BAV_SUB_STREAM_SHARE_VEDIO.getValue()){
                                        viewData = remoteViewDataMap.get(String.valueOf(0));
                                    } else {
                                        viewData = remoteViewDataMap.get(String.valueOf(bavRemoteVideoStats.clientId));
                                    }
                                    if(viewData != null && bavRemoteVideoStats.receivedFrameRate != 0){
                                        mCallBack.onRemoteVideoStats(bavRemoteVideoStats,viewData.width,viewData.height);
                                    }
                                }
                            }
                        });
                    }
                    return 0;
                    case 27:{
                        final BavClientSBavRemoteAudioStats bavRemoteAudioStats = new BavClientSBavRemoteAudioStats(pInfo);
                        bavRemoteAudioStats.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reports with a received bitrate of 0 are not forwarded.
                                if(mCallBack != null && bavRemoteAudioStats.receivedBitrate != 0){
                                    mCallBack.onRemoteAudioStats(bavRemoteAudioStats);
                                }
                            }
                        });

                    }
                    return 0;
                    case 28: {
                        LogUtil.i(TAG, "onMsg----通话前测速结果");
                        final BavClientSpeedTestResult speedTestResult = new BavClientSpeedTestResult(pInfo);
                        speedTestResult.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mSpeedTestCallBack != null) {
                                    // Goes to the speed-test callback, not the meeting callback.
                                    mSpeedTestCallBack.onSpeedTestResult(speedTestResult);
                                }
                            }
                        });
                    }
                    return 0;
                    case 29: {
                        LogUtil.i(TAG, "收到用户自定义数据");

                        final BavClientSBavCustomMsg customMsg = new BavClientSBavCustomMsg(pInfo);
                        customMsg.read();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onRecvCustomMsg(customMsg.uClientId, customMsg.szMsg, customMsg.uMsgSize);
                                }
                            }
                        });
                    }
                    return 0;
                    case 31: {
                        final BavClientAudioAbr bavClientAudioAbr = new BavClientAudioAbr(pInfo);
                        bavClientAudioAbr.read();
                        LogUtil.i(TAG, "onMsg----AudioAbr uBitratePercent = " + bavClientAudioAbr.uBitratePercent);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAudioRecorder != null) {
                                    // 根据音频码率变更事件调整自己实际应该上传的音频码率
                                    int bitrate = 64000;
                                    if (bavClientAudioAbr.uBitratePercent < 50) {
                                        bitrate = 16000;
                                    } else if(bavClientAudioAbr.uBitratePercent < 95){
                                        bitrate = 32000;
                                    }

                                    LogUtil.i(TAG, "setAudioBps " + bitrate);
                                    mAudioRecorder.setAudioBps(bitrate);
                                }
                            }
                        });
                    }
                    return 0;
                    case 32:
                        LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_VIDEO_FPS = ");
                        return 0;
                    case 33:
                        // Same content read as event 35, but the app callback is posted to the
                        // handler.
                        BavClientTransparent bavTransparent = new BavClientTransparent(pInfo);
                        bavTransparent.read();
                        final String data = StringUtils.bytes2String(bavTransparent.m_strContent.getByteArray(0, bavTransparent.iLength));
                        LogUtil.i(TAG, "onMsg----BAV_CLIENT_EVENT_TRANSPARENT = " + data);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.onBavClientTransparent(data);
                                }
                            }
                        });
                        return 0;
                    default:
                        break;
                }
            }
        } else if (type == 1 && eventCode == 50011) {
            LogUtil.i(TAG, "onMsg----房间号无效");

            // The posted task calls sendEventCodeToApp, which posts again, so the error reaches
            // onError two handler turns later.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendEventCodeToApp(type,eventCode);
                }
            });
            return 0;
        }

        // Codes listed in filteredBySDK are only dropped; the rest go to the app as notifications
        // or errors.
        if (!filteredBySDK(type, eventCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + type + ", msg code is " + eventCode);
            sendEventCodeToApp(type, eventCode);
        }
        return 0;
    }

    private void onJoinSucceed() {
        // MediaProcessor is told on the calling thread, before the app's onJoinSucceed is posted.
        MediaProcessor.onEnterRoom();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onJoinSucceed();
                }
            }
        });
    }

    private void sendEventCodeToApp(final int type, final int eventCode) {
        // Type 0 becomes onNotify, type 1 becomes onError, other types are dropped; mCallBack is
        // checked again when the task runs because it can change meanwhile.
        if (mCallBack == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    if (type == 0) {
                        mCallBack.onNotify(eventCode);
                    } else if (type == 1) {
                        mCallBack.onError(eventCode);
                    }
                }
            }
        });
    }

    //mask some msg
    private boolean filteredBySDK(final int type, final int eventCode) {
        // Type 0 drops codes 7 and 8; any other type drops 1001, 50001, 50032 and 60032. Returns
        // true when the event must not reach the app.
        boolean filtered = false;

        if (type == 0) {
            switch (eventCode) {
                case 7:
                case 8:
                    filtered = true;
                    break;

                default:
                    break;
            }
        } else {
            switch (eventCode) {
                case 1001:
                    LogUtil.i(TAG, "流头达到");
                    filtered = true;
                    break;

                case 50001:
                case 50032:
                case 60032:
                    filtered = true;
                    break;

                default:
                    break;
            }
        }
        return filtered;
    }


    synchronized void enableAudioVolumeEvaluation(int recInterval) {
        // The interval is passed to native code unchanged.
        JNAApi.sJNAApi.ez_meeting_enableAudioVolumeEvaluation(mNative, recInterval);
    }

    public synchronized int sendCustomMsg(byte[] msg) {
        // Returns -1 without a native handle; the whole array is sent, its length taken from the
        // array.
        if (mNative == 0) {
            return -1;
        }
        return NativeAPI.sendCustomMsg(mNative, msg, msg.length);
    }

    public synchronized int sendCustomMsg(String msg) {
        // Converts the string with the platform default charset, UTF-8 on Android, then sends the
        // bytes.
        return sendCustomMsg(msg.getBytes());
    }

    public int setSensorMode(int mode) {
        // Returns the renderer's result for the local preview.
        return myRenderer.setSensorMode(mode);
    }

    public synchronized int setDisplayRegion(int clientId, int streamType, int isFullScreen, int x, int y, int z) {
        // The native argument order differs from this method's: full-screen flag and coordinates
        // come first, then client id and stream type.
        if (mNative == 0) {
            return -1;
        }

        return JNAApi.sJNAApi.ez_talk_setDisplayRegion(mNative, isFullScreen, x, y, z, clientId, streamType);
    }

    public synchronized float getLastScale(int clientId, int streamType) {
        // 1.0f stands for no scaling when there is no native handle.
        if (mNative == 0) {
            return 1.0f;
        }

        return JNAApi.sJNAApi.ez_get_last_scale(mNative, clientId, streamType);
    }

    public synchronized int zoomMove(int clientId, int streamType, float dis_x, float dis_y, int width, int height) {
        // Returns -1 without a native handle, otherwise the native zoom move result for that
        // client's stream.
        if (mNative == 0) {
            return -1;
        }

        return JNAApi.sJNAApi.ez_talk_zoom_move(mNative, clientId, streamType, dis_x, dis_y, width, height);
    }

    public synchronized int zoomScale(int clientId, int streamType, float scale_x, float scale_y, float center_x, int width, int height) {
        // Returns -1 without a native handle, otherwise the native zoom scale result.
        if (mNative == 0) {
            return -1;
        }

        return JNAApi.sJNAApi.ez_talk_zoom_scale(mNative, clientId, streamType, scale_x, scale_y, center_x, width, height);
    }

    void refreshWindow(int clientId) {
        LogUtil.i(TAG, "refreshWindow clientId " + clientId);
        // Without a native handle the refresh is silently skipped.
        if(mNative != 0){
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, clientId);
        }

    }

    void setHardDecodePriority(int clientId, boolean hard) {
        // Repeats are skipped. Example: first call with true stores it and sends 1; a second true
        // returns early; a later false stores it and sends 0.
        if (Boolean.valueOf(hard).equals(decodeEngineMap.get(clientId))) {
            return;
        }
        decodeEngineMap.put(clientId, hard);

        JNAApi.sJNAApi.ez_talk_setHardDecodeForPlayer(mNative, clientId, hard ? 1 : 0);
    }

    synchronized int subScribe(int clientId, StreamState streamType, boolean isSubScribe) {
        if (streamType == null) {
            return -1;
        }
        LogUtil.i(TAG, "subScribe clientId " + clientId + " streamType " + streamType + "subscribe " + isSubScribe);
        // After a subscription the stored hard-decode choice for that client is sent again;
        // unsubscribing leaves the stored choice in place.
        int value = NativeAPI.subScribe(mNative, clientId, streamType.getValue(), isSubScribe ? 1 : 0);

        if (isSubScribe && decodeEngineMap.get(clientId) != null) {
            JNAApi.sJNAApi.ez_talk_setHardDecodeForPlayer(mNative, clientId, Boolean.TRUE.equals(decodeEngineMap.get(clientId)) ? 1 : 0);
        }

        return value;

    }

    synchronized int setRemoteWindow(Surface surface, int clientId, int streamType) {
        // Unlike the StreamState overload, this takes a raw stream value, has no null check and
        // uses setDisplayEx.
        return NativeAPI.setDisplayEx(mNative, surface, clientId, streamType);
    }

    public void setOnDisplayListener(OnDisplayListener listener) {
        // The native display callback is registered on every call; with a null listener it is
        // still registered and mDisplayCallback forwards nothing.
        this.onDisplayListener = listener;

        JNAApi.sJNAApi.ez_meeting_setDisplayCallback(mNative, mDisplayCallback);
    }

    private OnDisplayListener onDisplayListener;

    public synchronized void release() {
        // Detaches the four preview targets, then stops the recorders in the order second camera,
        // main camera, microphone, and drops them.
        setLocalView(null, 0, null);
        setLocalView(null, 1, null);
        setLocalView(null, 2, null);
        setLocalView(null, 3, null);

        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            mSmallVideoRecorder = null;
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder = null;
        }

        // Tears down the static renderer, the audio manager and the global error and log
        // listeners.
        MyRenderer.destroy();
        EZAudioManager.getInstance().uninit();

        EZMediaRecorder.setOnErrorListener(null);
        LogUtil.setLogCallback(null);
    }

    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer pointer, int level, long pUser) {
            // The native log is read as a C string from offset 0 and forwarded with level 1 while
            // a log callback is set.
            String logStr = pointer.getString(0);
            if(logStr != null && mEZLogCallback != null){
                mEZLogCallback.onRcvLog(1,logStr);
            }
        }
    };

    private DisplayCallback mDisplayCallback = new DisplayCallback() {
        @Override
        public void onData(int length, int ret, long user) {
            // Reads the listener field on each call, so replacing or clearing it takes effect
            // without re-registering.
            if (onDisplayListener != null) {
                onDisplayListener.onDisplay(length, ret);
            }
        }
    };


    public void setBavLogLevel(BavLogLevel bavLogLevel) {
        // Static native setting; needs no meeting handle.
        JNAApi.sJNAApi.ez_set_bavLogLevel(bavLogLevel.getValue());
    }

    /**
     *
     * 设置美颜滤镜
     * @param params 美颜参数
     */
    public void setBeautyParam(BeautyParams params) {
        // Applied to the renderer, so it affects the local preview and the frames it feeds the
        // recorders.
        if(myRenderer != null){
            myRenderer.setBeautyParam(params);
        }
    }

    /**
     * 设置滤镜效果
     * @param filterType 滤镜效果
     * @param progress 滤镜效果强度
     */
    public void setFilter(FilterType filterType,float progress){
        if(myRenderer != null){
            myRenderer.setFilter(filterType,progress);
        }
    }

    public void setCameraDataCallback(EZVideoMeeting.OnCameraDataCallback callback){
        this.mOnCameraDataCallback = callback;
        // The preview listener reads mOnCameraDataCallback on each frame and returns the
        // callback's Rect; a null callback removes the listener from the renderer.
        if(callback != null){
            myRenderer.setCameraPreviewListener(new CameraPreviewListener() {
                @Override
                public Rect onPreviewFrame(byte[] data) {
                    if(mOnCameraDataCallback == null){
                        return null;
                    }

                    return mOnCameraDataCallback.onPreviewData(data);
                }
            });
        } else {
            myRenderer.setCameraPreviewListener(null);
        }
    }

    public void switchCamera() {
        // Delegates to the renderer, which owns the camera.
        if(myRenderer != null){
            myRenderer.switchCamera();
        }
    }

    private boolean useHKAEC(){
        // False without a configuration. Example: captureInner true and aec true gives false, so
        // native code plays room sound; captureInner false, or aec false, gives true, so PCM comes
        // to Java.
        return mAudioConfiguration != null && (!mAudioConfiguration.captureInner || !mAudioConfiguration.aec);
    }

}
