// Stand-in for the EZVIZ Open SDK's player (com.videogo.openapi.EZPlayer), not served by the registry here; the real one
// decodes the camera's stream in native code. This one reports to the screen's handler as the SDK does (live play
// started: 102; playback started: 205), hands out a plain grey picture as the snapshot and
// writes a recording file between startLocalRecordWithFile and stopLocalRecord. Playback time (getOSDTime) is where
// playback was started or sought to.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class EZPlayer {
    private final String deviceSerial;
    private final int cameraNo;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Handler handler;
    private String verifyCode;
    private SurfaceHolder surfaceHolder;
    private FileOutputStream record;
    private Calendar osdTime;
    private boolean sound;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        surfaceHolder = holder;
        return true;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /** Sends [what] to the handler set at the time it is delivered (the screens may set it after starting). */
    private void report(int what) {
        main.post(() -> {
            if (handler != null) handler.obtainMessage(what).sendToTarget();
        });
    }

    public boolean startRealPlay() {
        report(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS);
        return true;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean openSound() {
        sound = true;
        return true;
    }

    public boolean closeSound() {
        sound = false;
        return true;
    }

    public boolean startVoiceTalk() {
        return true;
    }

    public boolean stopVoiceTalk() {
        return true;
    }

    public void setVoiceTalkStatus(boolean talking) {
    }

    public Bitmap capturePicture() {
        Bitmap bmp = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        return bmp;
    }

    public boolean startLocalRecordWithFile(String path) {
        try {
            record = new FileOutputStream(path);
            record.write(("stand-in recording of " + deviceSerial + "/" + cameraNo + "\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void stopLocalRecord() {
        if (record == null) return;
        try {
            record.close();
        } catch (IOException ignored) {
        }
        record = null;
    }

    private boolean playback(Calendar start) {
        osdTime = (Calendar) start.clone();
        report(205);
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        return playback(file.getStartTime());
    }

    public boolean startPlayback(EZCloudRecordFile file) {
        return playback(file.getStartTime());
    }

    public boolean startPlayback(Calendar start, Calendar stop) {
        return playback(start);
    }

    public boolean seekPlayback(Calendar time) {
        osdTime = (Calendar) time.clone();
        return true;
    }

    public boolean pausePlayback() {
        return true;
    }

    public boolean resumePlayback() {
        return true;
    }

    public boolean stopPlayback() {
        return true;
    }

    public Calendar getOSDTime() {
        return osdTime;
    }

    public void release() {
        stopLocalRecord();
        handler = null;
    }
}
