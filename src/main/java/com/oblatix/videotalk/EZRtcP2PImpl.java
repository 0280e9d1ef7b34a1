/*
 * Wraps a native P2P talk session reached through JNA. The constructor creates the native handle,
 * start fills a parameter structure and asks the native side to connect, and native events come
 * back through onMsg. When onMsg sees event type 0 with status 1, it posts startAV to a Handler on
 * the TaskManager looper; startAV builds the camera and microphone recorders on first use and
 * pushes their data to the native handle. Most app callbacks are also posted to that handler. The
 * video and audio configurations are read only when startAV first creates each recorder, while the
 * enable flags are read on every startAV call.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.PCMCallback;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.File;

public class EZRtcP2PImpl implements JNAApi.MsgCallback {
    static {
        EZVideoTalk.getSdkVersionInfo();
    }

    private static final String TAG = "EZRtcP2PImpl";
    private Context mContext;
    /**
     * Handle returned by ez_meeting_create. Several methods check it for zero before they call
     * native code.
     */
    private long mNativeHandle;
    /**
     * Both flags default to true; configAV changes them and startAV reads them.
     */
    private boolean videoEnable = true;
    private boolean audioEnable = true;
    private TaskManager mTaskManager;
    /**
     * Bound to the TaskManager looper, so recorder start, event handling and app callbacks posted
     * from onMsg run there rather than on the thread that calls onMsg.
     */
    private Handler mHandler;
    private Surface mLocalSurface;
    private Surface mRemoteSurface;
    private MyRenderer myRenderer;
    private EZCameraRecorder mVideoRecorder;
    private EZMicPhoneRecorder mAudioRecorder;
    private VideoConfiguration videoConfiguration;
    private AudioConfiguration audioConfiguration;
    private EZEZRtcP2PCallback mCallBack;
    private String debugPath;
    /**
     * Client id from the last join event (status 4). setRemoteWindow uses it to bind the display,
     * and it stays 0 until such an event arrives.
     */
    private int mPeerClientId;
    private EZLogCallback mEZLogCallback;
    /**
     * Native log sink passed at creation. Each log is read as a string from offset 0 and forwarded
     * with tag 1, while Java-side logs routed by setLogCallback use tag 0.
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer content, int size, long logCallBackCtx) {
            String szLog = content.getString(0);
            if (szLog != null && mEZLogCallback != null) {
                mEZLogCallback.onRcvLog(1, szLog);
            }
        }
    };
    /**
     * Copies iLen bytes out of native memory into a fresh array before handing them to the audio
     * recorder. It is registered in startAV only in the non-sound-mode branch.
     */
    private PCMCallback pcmCallback = new PCMCallback() {
        @Override
        public void onAudioData(Pointer pData, int iLen) {
            byte[] data = new byte[iLen];
            pData.read(0, data, 0, iLen);
            if (mAudioRecorder != null) {
                mAudioRecorder.inputAudioData(data, iLen);
            }
        }
    };

    /**
     * Stores the application context rather than the given one. The TaskManager must exist before
     * the Handler, because the handler takes its looper.
     */
    EZRtcP2PImpl(Context context) {
        mContext = context.getApplicationContext();
        mTaskManager = new TaskManager();
        mHandler = new Handler(mTaskManager.getLooper());
        // Passes this object as the message callback, so native events reach onMsg.
        mNativeHandle = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        myRenderer = MyRenderer.create(mContext);
    }

    /**
     * Only the renderer receives the local surface; the native side is not told about it.
     */
    void setLocalWindow(Surface surface, Activity activity) {
        mLocalSurface = surface;
        myRenderer.setPreviewSurface(surface, 0, activity);
    }

    /**
     * With a zero handle the surface is only stored. Otherwise it is bound to mPeerClientId, which
     * is 0 before any join event, so calling again after onJoinRoom binds the joined peer.
     */
    synchronized void setRemoteWindow(Surface surface) {
        mRemoteSurface = surface;
        if (mNativeHandle != 0) {
            NativeAPI.setDisplay(mNativeHandle, surface, mPeerClientId, 0);
        }
    }

    void setLocalIP(String ipList) {
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_set_local_ip(mNativeHandle, ipList);
        }
    }

    /**
     * Returns -1 when there is no native handle, otherwise the native start result. The fixed-size
     * arrays in the structure are filled by raw byte copies, and the client type is always 3.
     */
    int start(P2PTalkParam p2PTalkParam) {
        LogUtil.i(TAG, "p2pTalk Start");
        if (mNativeHandle == 0) {
            return -1;
        }
        debugPath = p2PTalkParam.debugFilePath;
        StructureRtcP2PParam.ByReference structureRtcP2PParam = new StructureRtcP2PParam.ByReference();
        structureRtcP2PParam.m_iCltType = 3;
        structureRtcP2PParam.m_iRoomId = p2PTalkParam.roomId;
        structureRtcP2PParam.m_uClientId = p2PTalkParam.clientId;
        // The copy length is the string's char count, so each value must encode to at least that
        // many bytes for the copy to succeed. A null string throws.
        System.arraycopy(p2PTalkParam.password.getBytes(), 0, structureRtcP2PParam.m_szPassword, 0, p2PTalkParam.password.length());
        // Exactly 40 bytes are copied, so secretKey must encode to at least 40 bytes or arraycopy
        // throws.
        System.arraycopy(p2PTalkParam.secretKey.getBytes(), 0, structureRtcP2PParam.m_szSecretKey, 0, 40);
        System.arraycopy(p2PTalkParam.customerId.getBytes(), 0, structureRtcP2PParam.m_szCustomId, 0, p2PTalkParam.customerId.length());
        System.arraycopy(p2PTalkParam.extensions.getBytes(), 0, structureRtcP2PParam.m_szExtensionParas, 0, p2PTalkParam.extensions.length());
        // The debug directory is created up front. The copy below still dereferences the path, and
        // an empty path copies nothing.
        if (!TextUtils.isEmpty(p2PTalkParam.debugFilePath)) {
            File file = new File(p2PTalkParam.debugFilePath);
            file.mkdirs();
        }
        System.arraycopy(p2PTalkParam.debugFilePath.getBytes(), 0, structureRtcP2PParam.m_szFilePath, 0, p2PTalkParam.debugFilePath.length());
        // write() pushes the Java field values into native memory before the structure is passed
        // by reference.
        structureRtcP2PParam.write();
        LogUtil.i(TAG, "p2pStart" + structureRtcP2PParam.toJson());
        return JNAApi.sJNAApi.ez_p2p_start(mNativeHandle, structureRtcP2PParam);
    }

    /**
     * Local capture stops before the native session, whatever the handle state.
     */
    void stop(int stopCode) {
        stopAV();
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_stop(mNativeHandle, stopCode);
        }
    }

    /**
     * Reached from onMsg through the handler when streaming begins. Each recorder is built once
     * and reused, so later calls only re-enable pushing and start it again.
     */
    void startAV() {
        if (videoEnable) {
            if (mVideoRecorder == null) {
                mVideoRecorder = new EZCameraRecorder(myRenderer);
                mVideoRecorder.setHandler(mNativeHandle, mHandler, 1);
                if (videoConfiguration == null) {
                    // With no configuration set, a default is used and codecOnPreview is forced
                    // off, as setVideoConfiguration also does.
                    videoConfiguration = VideoConfiguration.createDefault();
                    videoConfiguration.codecOnPreview = false;
                }
                mVideoRecorder.setVideoConfiguration(videoConfiguration);
            }
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();
        }
        if (audioEnable) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new SoftAudioController(mContext, debugPath, 2));
                mAudioRecorder.setAudioConfig(audioConfiguration);
                mAudioRecorder.setHandler(mNativeHandle, mHandler, 2, false);
            }
            mAudioRecorder.setCanPushData(true);
            mAudioRecorder.start();
            // A null audio configuration, or one with both captureInner and aec set, takes the
            // sound-mode branch using the recorder's session id. Any other configuration routes
            // native PCM through pcmCallback into the recorder.
            if (audioConfiguration != null && (!audioConfiguration.captureInner || !audioConfiguration.aec)) {
                JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNativeHandle, pcmCallback);

            } else {
                JNAApi.sJNAApi.ez_talk_setSoundMode(mNativeHandle, 0, mAudioRecorder.getSessionId());
            }
        }
    }

    /**
     * Recorders are stopped but kept, so a later startAV reuses them. The PCM callback is cleared
     * whenever an audio recorder exists.
     */
    void stopAV() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            JNAApi.sJNAApi.ez_meeting_setPCMCallback(mNativeHandle, null);
        }
    }


    /**
     * The role's ordinal is the value passed to native code, so reordering the enum changes it.
     * The buffer and the length both start at 128, and native code writes back the real length.
     * Data is copied out only when ret is 0 and the length is positive; otherwise data keeps its
     * default.
     */
    P2PPunchInfoResp getPunchInfo(EZRtcP2P.EZ_P2P_ROLE role) {
        P2PPunchInfoResp p2PPunchInfoResp = new P2PPunchInfoResp();
        ByteArrayByReference data = new ByteArrayByReference(128);
        IntByReference len = new IntByReference(128);
        p2PPunchInfoResp.ret = JNAApi.sJNAApi.ez_p2p_getPunchInfo(mNativeHandle, role.ordinal(), data, len);
        p2PPunchInfoResp.len = len.getValue();
        if (p2PPunchInfoResp.ret == 0 && p2PPunchInfoResp.len > 0) {
            p2PPunchInfoResp.data = data.getPointer().getByteArray(0, p2PPunchInfoResp.len);
        }
        return p2PPunchInfoResp;
    }

    /**
     * Copies the punch bytes into native-allocated Memory before the call. JNA Memory rejects a
     * size of zero, so an empty array throws here.
     */
    int setPeerConnection(byte[] punchingInfo) {
        if (mNativeHandle != 0) {
            Pointer pointer = new Memory(punchingInfo.length);
            pointer.write(0, punchingInfo, 0, punchingInfo.length);
            LogUtil.i(TAG, "setPeerConnection " + new String(punchingInfo));
            return JNAApi.sJNAApi.ez_p2p_setPeerConnectInfo(mNativeHandle, pointer, punchingInfo.length);
        } else {
            return -1;
        }
    }

    /**
     * Goes to the shared CameraHolder singleton rather than to this session's state.
     */
    void setCameraConfiguration(CameraConfiguration configuration) {
        CameraHolder.instance().setConfiguration(configuration);
    }

    void switchCamera() {
        if (myRenderer != null) {
            myRenderer.switchCamera();
        }
    }

    /**
     * Stored for the next recorder creation. codecOnPreview is forced off on the caller's own
     * object.
     */
    void setVideoConfiguration(VideoConfiguration configuration) {
        videoConfiguration = configuration;
        videoConfiguration.codecOnPreview = false;
    }

    void setAudioConfiguration(AudioConfiguration configuration) {
        audioConfiguration = configuration;
    }

    void configAV(boolean isAudioEnable, boolean isVideoEnable) {
        audioEnable = isAudioEnable;
        videoEnable = isVideoEnable;
    }

    /**
     * Also installs a global LogUtil callback that forwards Java logs with tag 0. Both paths read
     * mEZLogCallback at call time, so setting null later silences both.
     */
    void setLogCallback(EZLogCallback callback) {
        mEZLogCallback = callback;
        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onRcvLog(String szLog) {
                if (mEZLogCallback != null) {
                    mEZLogCallback.onRcvLog(0, szLog);
                }
            }
        });
    }


    void setMsgCallBack(EZEZRtcP2PCallback callBack) {
        mCallBack = callBack;
    }

    void startLocalVideoRecord(String path) {
        if (mVideoRecorder != null) {
            mVideoRecorder.startLocalVideoRecord(path);
        }
    }

    void stopLocalVideoRecord() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stopLocalVideoRecord();
        }
    }


    /**
     * Quits the handler's looper, so work posted afterwards does not run. The native handle is
     * left untouched here.
     */
    void release() {
        mTaskManager.quit();
        MyRenderer.destroy();
        LogUtil.setLogCallback(null);
    }

    @Override
    public int onMsg(final int eventType, final int statusCode, Pointer pointer, int status, long callbackCtx, final int clientId) {
        if (eventType == 0) {
            if (statusCode == 1) {
                LogUtil.i(TAG, "开始推流");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAV();
                    }
                });
                return 0;

            } else if (statusCode == 2) {
                // Status 2 reads a command structure and returns without notifying the app.
                BavClientSBavCmd mediaInfo = new BavClientSBavCmd(pointer);
                mediaInfo.read();
                return 0;
            } else if (statusCode == 4) {
                final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pointer);
                // read() copies the fields now, while the pointer is valid, because the posted
                // runnable uses the structure later.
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
                // The peer id is set right away on this thread, while onJoinRoom runs later on the
                // handler.
                mPeerClientId = joinInfo.m_uClientId;
                return 0;

            } else if (statusCode == 5) {
                LogUtil.i(TAG, "onMsg----有客户端退出房间");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            // The room id is queried from native status when the runnable runs,
                            // not when the event arrives.
                            int iRoomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNativeHandle).iRoomId;
                            mCallBack.onQuitRoom(iRoomId, clientId);
                        }
                    }
                });
                return 0;

            } else if (statusCode == 1003) {
                LogUtil.i(TAG, "onMsg----首帧显示");
                final BavClientVideoTalkVideoSize sizeInfo = new BavClientVideoTalkVideoSize(pointer);
                sizeInfo.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int width = sizeInfo.width;
                        final int height = sizeInfo.height;
                        if (mCallBack != null) {
                            mCallBack.onFirstFrameDisplayed(width, height, clientId);
                        }
                        LogUtil.i(TAG, "首帧显示:width = " + width + ",height = " + height);
                    }
                });
                return 0;
            } else if (statusCode == 1004) {
                // Unlike the other cases, status 1004 calls onBadNet directly on the calling
                // thread, and the status value is logged as milliseconds.
                if (null != mCallBack) {
                    mCallBack.onBadNet(status, clientId);
                    LogUtil.w(TAG, "onMsg----onBadNet " + status + "ms");
                }
                return 0;
            }


        } else if (eventType == 1) {
            // Error 50011 is posted here, and sendEventCodeToApp posts again, so onError arrives
            // after two handler hops.
            if (statusCode == 50011) {
                LogUtil.i(TAG, "onMsg----房间号无效");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendEventCodeToApp(eventType, statusCode);
                    }
                });
                return 0;
            }
        }

        // Unfiltered codes go to sendEventCodeToApp, which drops event types other than 0 and 1.
        if (!filteredBySDK(eventType, statusCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + eventType + ", msg code is " + statusCode);
            sendEventCodeToApp(eventType, statusCode);
        }

        return 0;
    }

    /**
     * Returns early when no callback is set. It checks again inside the runnable because
     * setMsgCallBack may change the callback before the post runs.
     */
    private void sendEventCodeToApp(final int eventType, final int statusCode) {
        if (mCallBack == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    if (eventType == 0) {
                        mCallBack.onNotify(statusCode);

                    } else if (eventType == 1) {
                        mCallBack.onError(statusCode);

                    }
                }
            }
        });
    }

    /**
     * SDK 内部过滤一些 app 不关注的消息
     */
    private boolean filteredBySDK(int eventType, int statusCode) {
        // Hides codes 7 and 8 for event type 0. Any non-zero event type falls to the second
        // branch, so codes 50001, 50032, 60032 and 1001 are hidden for it; for example, type 1
        // with code 1001 logs and returns true.
        if (eventType == 0) {
            if (statusCode == 7 ||
                    statusCode == 8) {
                return true;
            }

        } else {
            if (statusCode == 50001 ||
                    statusCode == 50032 ||
                    statusCode == 60032) {
                return true;
            } else if (statusCode == 1001) {
                LogUtil.i(TAG, "流头到达");
                return true;
            }
        }

        return false;
    }
}
