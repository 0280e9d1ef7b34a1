/*
 * Base for meeting clients that report call statistics to a listener. startMainStat starts one
 * timer with two tasks. One pushes mainStat to the listener every interval seconds. The other,
 * every 2 seconds, adds remote-video time if accuRemoteVideoTime was called since its last tick.
 * stopMainStat cancels both tasks and sends one final report. Subclasses must assign mainStat
 * before the first tick.
 */
package com.oblatix.sdk.videotalk.meeting;

import com.oblatix.sdk.videotalk.RtcStatisticListener;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;
import com.oblatix.videotalk.EZVideoMeetingCallBack;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseEZRtc extends EZVideoMeetingCallBack {
    protected RtcStatisticListener rtcStatisticListener;

    private Timer timer;
    protected int interval;
    /**
     * Set by accuRemoteVideoTime and cleared by the video task, so several calls within one
     * 2-second tick count once.
     */
    private boolean videoFlag;

    protected ERTCMainStat mainStat;
    private TimerTask timerTaskMain;
    private TimerTask timerTaskVideo;

    public final void setStatisticListener(RtcStatisticListener listener) {
        this.rtcStatisticListener = listener;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void exitRoom(){
        if (mainStat!=null) {
            mainStat.exit();
        }
    }

    /**
     * Uses its argument, not the interval field. A value of 0 or less falls back to 60 seconds.
     * For example, 30 gives a first report at 30000 ms and then one every 30000 ms.
     */
    public void startMainStat(int interval) {
        int timerDeval = 60;
        if (interval > 0) {
            timerDeval = interval;
        }
        initTimerAndTask();
        timer.schedule(timerTaskMain, timerDeval * 1000, timerDeval * 1000);
        timer.schedule(timerTaskVideo,2000,2000);

    }

    public void stopMainStat(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing the flag stops a pending mark from being counted after a later restart.
        videoFlag = false;
        if (rtcStatisticListener!=null && mainStat!=null){
            rtcStatisticListener.onMainStatistics(mainStat);
        }
    }

    public void accuRemoteVideoTime(){
        videoFlag = true;
    }

    /**
     * Builds a new Timer and new tasks on each start, because a cancelled Timer cannot schedule
     * again.
     */
    private void initTimerAndTask(){
        timer = new Timer();
        timerTaskMain = new TimerTask() {
            @Override
            public void run() {
                // The end time is refreshed before each report so the listener sees the elapsed
                // span up to this tick.
                mainStat.updateEndTime();
                if (rtcStatisticListener != null && mainStat!=null) {
                    rtcStatisticListener.onMainStatistics(mainStat);
                }
            }
        };

        timerTaskVideo = new TimerTask() {
            @Override
            public void run() {
                if (videoFlag){
                    mainStat.accuRemoteVideoTime();
                    videoFlag = false;
                }
            }
        };
    }
}
