/*
 * Plain holder of integer echo-cancellation and noise-reduction settings, handed to the audio
 * controller by EZAudioRecorder.setAECParam.
 */
package com.oblatix.mediarecoder.configuration;

public class AECParam {
    public int mAECLevel; // 回声消除
    public int mANRLevel; // 降噪 - 噪音消除
    public int mRefLen; // 系统消除时延

    public int mPHFReq;
    public int mDHFReq;
    public int mPLFReq;
    public int mSHFReq;
    public int mSLFReq;
    public int mDLFReq;
}
