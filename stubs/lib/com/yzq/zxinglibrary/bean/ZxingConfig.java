// Stand-in for the yzq zxing scanner library (com.yzq.zxinglibrary; not served by the registry here): see CaptureActivity.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * The stub scan screen reads none of these settings, whereas the library's CaptureActivity applies
 * them (beep, vibration, colours).
 */
public class ZxingConfig implements Serializable {
    private boolean playBeep = true;
    private boolean shake = true;
    private boolean decodeBarCode = true;
    private boolean fullScreenScan = true;
    private boolean showbottomLayout = true;
    private int reactColor;
    private int frameLineColor;

    public boolean isPlayBeep() { return playBeep; }
    public void setPlayBeep(boolean v) { playBeep = v; }
    public boolean isShake() { return shake; }
    public void setShake(boolean v) { shake = v; }
    public boolean isDecodeBarCode() { return decodeBarCode; }
    public void setDecodeBarCode(boolean v) { decodeBarCode = v; }
    public boolean isFullScreenScan() { return fullScreenScan; }
    public void setFullScreenScan(boolean v) { fullScreenScan = v; }
    public boolean isShowbottomLayout() { return showbottomLayout; }
    public void setShowbottomLayout(boolean v) { showbottomLayout = v; }
    public int getReactColor() { return reactColor; }
    public void setReactColor(int v) { reactColor = v; }
    public int getFrameLineColor() { return frameLineColor; }
    public void setFrameLineColor(int v) { frameLineColor = v; }
}
