// Stand-in for the image selector library com.yuyh.library.imgsel (not served by the registry here): see ISNav.
// The look (colours, title, crop) is kept for the picker; the picker here uses title and maxNum.
package com.yuyh.library.imgsel.config;

import java.io.Serializable;

public class ISListConfig implements Serializable {
    public boolean multiSelect;
    public boolean rememberSelected;
    public boolean needCrop;
    public boolean needCamera;
    public int maxNum = 1;
    public String title = "";

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean v) { config.multiSelect = v; return this; }
        public Builder rememberSelected(boolean v) { config.rememberSelected = v; return this; }
        public Builder btnBgColor(int color) { return this; }
        public Builder btnTextColor(int color) { return this; }
        public Builder statusBarColor(int color) { return this; }
        public Builder backResId(int resId) { return this; }
        public Builder title(String v) { config.title = v; return this; }
        public Builder titleColor(int color) { return this; }
        public Builder titleBgColor(int color) { return this; }
        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) { return this; }
        public Builder needCrop(boolean v) { config.needCrop = v; return this; }
        public Builder needCamera(boolean v) { config.needCamera = v; return this; }
        public Builder maxNum(int v) { config.maxNum = v; return this; }
        public ISListConfig build() { return config; }
    }
}
