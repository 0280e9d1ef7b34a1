package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientSpeedTestResult;

/**
 * 网络测速 回调
 */
public interface EZSpeedTestCallBack {
    /**
     * 结果通知
     */
    void onSpeedTestResult(BavClientSpeedTestResult speedTestResult);
}
