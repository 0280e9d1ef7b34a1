/*
 * Wraps one native AudioEngine that serves both capture and playback for a call; initParam builds
 * it lazily on the first start or startPlay. start registers a level callback and a recorded-data
 * callback, and when capture is internal it also starts recording; recorded PCM then goes to the
 * encode listener unless muted. startPlay opens playback, after which inputAudioData feeds remote
 * audio to the engine. Configuration, AGC and AEC parameters must be set before the engine is
 * built, because they are read only then. Any setup failure closes the engine and reports an error
 * code through EZMediaRecorder.
 */
package com.oblatix.videotalk.custom;

import android.content.Context;
import android.text.TextUtils;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AECParam;
import com.oblatix.mediarecoder.configuration.AGCParam;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.mediaplayer.audio.AudioCodecParam;
import com.mediaplayer.audio.AudioEngine;
import com.mediaplayer.audio.AudioEngineCallBack;
import com.mediaplayer.audio.AudioEngineParam;

import java.io.File;

/**
 * desc: 音频管理器
 */
public class SoftAudioController implements IAudioController {



    /**
     * Required before start or startPlay: initParam reads audioType, captureInner and aec from it,
     * and start reads anrParam.
     */
    private AudioConfiguration mAudioConfiguration;
    private OnAudioEncodeListener onAudioEncodeListener;
    /**
     * When true, recorded frames stop reaching the listener.
     */
    private boolean mute;
    private AudioCodecParam mAudioCodecParamRecoder = null;
    private AudioCodecParam mAudioCodecParamPlayer = null;
    /**
     * Null until initParam opens it, and null again after closeAudioEngine; each method that uses
     * it checks for null first, and the next start or startPlay rebuilds it.
     */
    private AudioEngine mAudioEngine = null;
    /**
     * Both AGC and AEC params are read only while initParam builds the engine, so setting them
     * later has no effect until the engine is closed and rebuilt.
     */
    private AGCParam mAGCParam;
    private AECParam mAECParam;
    /**
     * Set by startPlay and cleared by stopPlay; it blocks a second startPlay and gates
     * inputAudioData.
     */
    private boolean mIsPlaying;
    /**
     * Values 1, 2 or 3 select an AGC mode in initParam; any other value leaves AGC off.
     */
    private int agcType;
    /**
     * When non-empty, initParam has the engine write debug files under a timestamped AudioCapture
     * folder here.
     */
    private String debugPath;

    public SoftAudioController(Context context, String debugPath, int agcType) {
        this.mute = false;
        this.debugPath = debugPath;
        this.agcType = agcType;
    }


    /**
     * No debug path and agcType 2, which initParam maps to AGC mode 1.
     */
    public SoftAudioController(Context context) {
        this(context, null, 2);
    }

    @Override
    public void start() {
        /**
         * 启动音频引擎
         */
        initParam();
        // Null here means initParam failed, and it has already closed the engine and reported the
        // error.
        if (mAudioEngine == null) {
            return;
        }

        // Type 3 delivers captured frames for level reporting, and type 2 below delivers recorded
        // frames for sending; a failure in either closes the engine and reports 10151.
        int ret = mAudioEngine.setAudioCallBack(new AudioEngineCallBack.CaptureDataCallBack(){
            public void onCaptureDataCallBack(byte[] data, int size) {
                getAudioLevel(data, size);
            }
        }, 3);
        if (ret != 0) {
            //释放音频引擎
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }
        ret = mAudioEngine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(byte[] data, int size) {
                //音频发送
                sendAudioData(data, size);
            }
        }, 2);
        if (ret != 0) {
            //释放音频引擎
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }

        // 设置anr
        if (mAudioConfiguration.anrParam != null) {
            AudioCodecParam.AnrParam anrParam = new AudioCodecParam.AnrParam();
            anrParam.anr_inout = mAudioConfiguration.anrParam.inout;
            anrParam.anr_level = mAudioConfiguration.anrParam.level;
            mAudioEngine.setAnrParam(2, anrParam);
            LogUtil.i("SoftAudioController", "setAnrParam anr_inout " + anrParam.anr_inout);
            LogUtil.i("SoftAudioController", "setAnrParam anr_level " + anrParam.anr_level);
        }
        //开启音频采集录制
        if (mAudioConfiguration.captureInner) {
            // Only internal capture starts the engine's recorder; otherwise frames arrive through
            // inputCaptureData. A nonzero return and an IllegalStateException both close the
            // engine and report 10150.
            try {
                if (mAudioEngine.startRecord() != 0) {
                    //释放音频引擎
                    closeAudioEngine();
                    EZMediaRecorder.collectCaptureAndEncodeError(10150);
                    return;
                }
            }catch (IllegalStateException e){
                //释放音频引擎
                closeAudioEngine();
                EZMediaRecorder.collectCaptureAndEncodeError(10150);
                return;
            }
        }
    }

    @Override
    public void startPlay() {
        // A second call while playing is ignored until stopPlay runs.
        if (mIsPlaying) {
            return;
        }
        // The engine is shared with start: if start already built it, initParam returns at once
        // and playback reuses those settings.
        initParam();
        if (mAudioEngine == null) {
            return;
        }

        // On failure this reports 10152 and closes the engine, which also stops any recording that
        // start began.
        if (mAudioEngine.startPlay() != 0) {
            //释放音频引擎
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10152);
        }
        mIsPlaying = true;
    }

    @Override
    public void stopPlay() {
        if (mAudioEngine != null) {
            mAudioEngine.stopPlay();
        }
        // Cleared even when no engine exists, so startPlay can run again and inputAudioData drops
        // data until then.
        mIsPlaying = false;
    }

    @Override
    public void setAECParam(AECParam param) {
        this.mAECParam = param;
    }

    @Override
    public void setAGCParam(AGCParam param) {
        this.mAGCParam = param;
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Builds and configures the engine once and returns at once while an engine exists. It opens
     * the engine, then sets debug output, the recorder and player formats, AGC and AEC in that
     * order. A failure in open or in either setAudioParam closes the engine, reports an error and
     * stops.
     */
    private void initParam() {
        if (mAudioEngine != null) {
            // 这里解决，重复开启的问题
            return;
        }

        mAudioCodecParamRecoder = new AudioCodecParam();
        // audioType 1 selects codec 9 at 48000 Hz and 64000 bps; any other value falls to the
        // default, codec 6 at 16000 Hz and 32000 bps. Both use bit width 2, one channel and volume
        // 100.
        switch (mAudioConfiguration.audioType) {
            default:
                // 单音轨
                mAudioCodecParamRecoder.nCodecType = 6;
                mAudioCodecParamRecoder.nSampleRate = 16000;
                mAudioCodecParamRecoder.nBitRate = 32000;
                break;
            case 1:
                // 双音轨
                mAudioCodecParamRecoder.nCodecType = 9;
                mAudioCodecParamRecoder.nSampleRate = 48000;
                mAudioCodecParamRecoder.nBitRate = 64000;
                break;
        }
        mAudioCodecParamRecoder.nBitWidth = 2;
        mAudioCodecParamRecoder.nChannel = 1;
        mAudioCodecParamRecoder.nVolume = 100;

        // Playback copies the recorder's rate, width, channels, bitrate and volume but uses codec
        // type 0, so both directions share a sample rate, e.g. 16000 Hz for the default type.
        mAudioCodecParamPlayer = new AudioCodecParam();
        mAudioCodecParamPlayer.nCodecType = 0;
        mAudioCodecParamPlayer.nSampleRate = mAudioCodecParamRecoder.nSampleRate;
        mAudioCodecParamPlayer.nBitWidth = mAudioCodecParamRecoder.nBitWidth;
        mAudioCodecParamPlayer.nChannel = mAudioCodecParamRecoder.nChannel;
        mAudioCodecParamPlayer.nBitRate = mAudioCodecParamRecoder.nBitRate;
        mAudioCodecParamPlayer.nVolume = mAudioCodecParamRecoder.nVolume;

        // 创建SDK音频引擎
        mAudioEngine = new AudioEngine(3);
        // After a failed open, closeAudioEngine nulls the engine and setup stops here.
        if (mAudioEngine.open() != 0) {
            //音频引擎开启失败，录制失败回调
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }
        // Example: debugPath /sdcard/dbg gives /sdcard/dbg/AudioCapture/<current datetime>,
        // created if missing, and the engine gets that path with a trailing slash.
        if (!TextUtils.isEmpty(debugPath)) {
            File f = new File(debugPath + "/AudioCapture" + "/" + LogUtil.getCurrentDatetime());
            if (!f.exists()) {
                f.mkdirs();
            }
            mAudioEngine.setWriteFileEx(true, f.getPath() + "/");
        }
        // Role 1 takes the recorder format and role 2 the player format; a recorder failure
        // reports 10151 and a player failure 10152.
        if (mAudioEngine.setAudioParam(mAudioCodecParamRecoder, 1) != 0) {
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10151);
            return;
        }
        if(mAudioEngine.setAudioParam(mAudioCodecParamPlayer, 2) != 0){
            closeAudioEngine();
            EZMediaRecorder.collectCaptureAndEncodeError(10152);
            return;
        }

        // 开启AGC模式
        int agc_mode = 0;
        // agcType 1 gives mode 2, 2 gives 1, 3 gives 3, and anything else gives 0, which skips
        // AGC. With the default agcType 2 this runs openAGC(1, true, 23).
        switch (agcType) {
            case 1:
                agc_mode = 2;
                break;
            case 2:
                agc_mode = 1;
                break;
            case 3:
                agc_mode = 3;
                break;
        }
        if (agc_mode != 0) {
            mAudioEngine.openAGC(agc_mode, true, 23);
            // Custom AGC values are copied field by field only if setAGCParam was called before
            // the engine was built.
            if (mAGCParam != null) {
                LogUtil.i(SoftAudioController.this.getClass().getSimpleName(), "set agcParam ... ");
                AudioCodecParam.AgcParam agcParam = new AudioCodecParam.AgcParam();
                agcParam.agc_gain_level = mAGCParam.agc_gain_level;
                agcParam.agc_mode = mAGCParam.agc_mode;
                agcParam.agc_noise_level = mAGCParam.agc_noise_level;
                agcParam.agc_limit_flag = mAGCParam.agc_limit_flag;
                agcParam.agc_max_gain = mAGCParam.agc_max_gain;
                agcParam.agc_begin_first_flag = mAGCParam.agc_begin_first_flag;
                agcParam.agc_silence_level = mAGCParam.agc_silence_level;
                agcParam.agc_speed_level = mAGCParam.agc_speed_level;
                mAudioEngine.setAgcParam(agc_mode, agcParam);
            }
        }
        // 判断是否硬件支持aec
        if (!supportHardAEC()) {
            LogUtil.i(SoftAudioController.this.getClass().getSimpleName(), "use AECTYPE_HIK");
            mAudioEngine.setAECType(2);
            if (mAECParam != null) {
                LogUtil.i(SoftAudioController.this.getClass().getSimpleName(), "set aecParam ... ");
                AudioEngineParam param = new AudioEngineParam();
                param.D_LFREQ = mAECParam.mDLFReq;
                param.D_HFREQ = mAECParam.mDHFReq;
                param.P_LFREQ = mAECParam.mPLFReq;
                param.P_HFREQ = mAECParam.mPHFReq;
                param.S_LFREQ = mAECParam.mSLFReq;
                param.S_HFREQ = mAECParam.mSHFReq;
                mAudioEngine.setAecParam(param);
                mAudioEngine.setAecConfig(1, mAECParam.mAECLevel, 1, mAECParam.mANRLevel, mAECParam.mRefLen);
            }
        }
    }

    @Override
    public void stop() {
        // This does nothing if start was never called or the engine was already closed.
        if (mAudioEngine != null) {
            // Only recording stops: the engine stays open and playback continues, so a later start
            // reuses the engine and registers its callbacks again.
            mAudioEngine.stopRecord();
        }
    }

    @Override
    public void mute(boolean state) {
        this.mute = state;
    }

    @Override
    public int getSessionId() {
        if (mAudioEngine == null) {
            // Returns -1 before the first start or startPlay, or after a setup failure.
            return -1;
        }
        return mAudioEngine.getAECSessionID();
    }

    @Override
    public void setAudioConfiguration(AudioConfiguration configuration) {
        this.mAudioConfiguration = configuration;
    }

    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener encodeListener) {
        this.onAudioEncodeListener = encodeListener;
    }

    @Override
    public void setAudioBps(int bps) {
        // The bitrate is not stored, so a call made before the engine exists has no effect.
        if (mAudioEngine != null){
            mAudioEngine.changeOutputBitrate(bps);
        }
    }

    @Override
    public void inputCaptureData(byte[] data, int size) {
        // Path for externally captured frames, used when captureInner is false; frames are dropped
        // while no engine exists.
        if (mAudioEngine != null) {
            mAudioEngine.inputRecordData(data, size);
        }
    }

    @Override
    public void setDebugPath(String debugPath) {
        this.debugPath = debugPath;
    }

    /**
     * 关闭音频引擎
     */
    private void closeAudioEngine() {
        // Stops recording and playback before closing, then nulls the field so the next start or
        // startPlay rebuilds through initParam. mIsPlaying is left as it is; only stopPlay clears
        // it.
        if (mAudioEngine != null) {
            mAudioEngine.stopRecord();
            mAudioEngine.stopPlay();
            mAudioEngine.close();
            mAudioEngine = null;
        }
    }

    private void sendAudioData(byte[] data, int size) {
        // Runs from the engine's type 2 callback; muted frames are dropped before the listener
        // sees them.
        if (mute) {
            return;
        }
        if (onAudioEncodeListener != null) {
            onAudioEncodeListener.onAudioPCM(data, size);
        }
    }

    private void getAudioLevel(byte[] data, int size){
        // Runs from the type 3 capture callback and ignores mute.
        if (onAudioEncodeListener != null) {
            onAudioEncodeListener.onAudioLevel(data, size);
        }
    }

    public void inputAudioData(byte[] pBuffer, int nSize) {
        // Remote audio is dropped until startPlay has run, and again after stopPlay.
        if (!mIsPlaying) {
            return;
        }
        if (mAudioEngine != null) {
            mAudioEngine.inputData(pBuffer,nSize);
        }
    }


    /**
     * 仅在内部采集且开启aec时使用硬件aec
     */
    private boolean supportHardAEC() {
         boolean supportHardAEC =  mAudioConfiguration.captureInner
                 && mAudioConfiguration.aec;
        LogUtil.i(SoftAudioController.class.getSimpleName(), "supportHardAEC " + supportHardAEC);
        return  supportHardAEC;
    }

    @Override
    protected void finalize() throws Throwable {
        // Last-resort release when the object is collected; it closes only an engine that is still
        // open.
        super.finalize();
        closeAudioEngine();
    }
}
