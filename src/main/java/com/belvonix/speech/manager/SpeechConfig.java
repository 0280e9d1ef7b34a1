/*
 * Holds settings for SpeechManager and SpeechHandle, built through a chaining Builder and still
 * changeable by its own setters afterwards. SpeechManager reads the debug flag to set up KLog and
 * broadcasts the control flag after init. SpeechHandle reads only the debug flag.
 */
package com.belvonix.speech.manager;

public class SpeechConfig {
    private String mMac;
    private String mModel;
    private String packName;
    private boolean mIsDebug;
    /**
     * False unless set; SpeechManager sends this value as the flag of the control broadcast.
     */
    private boolean isControlSpeech;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isControlSpeech() {
        return isControlSpeech;
    }

    public void setControlSpeech(boolean controlSpeech) {
        isControlSpeech = controlSpeech;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getmMac() {
        return mMac;
    }

    public void setmMac(String mMac) {
        this.mMac = mMac;
    }

    public String getmModel() {
        return mModel;
    }

    public void setmModel(String mModel) {
        this.mModel = mModel;
    }

    public boolean ismIsDebug() {
        return mIsDebug;
    }

    public void setmIsDebug(boolean mIsDebug) {
        this.mIsDebug = mIsDebug;
    }

    /**
     * Copies the Builder's mac, model, debug and control values; packName gets a value only
     * through setPackName.
     */
    private SpeechConfig(Builder builder) {
        setmMac(builder.mMac);
        setmModel(builder.mModel);
        setmIsDebug(builder.mIsDebug);
        setControlSpeech(builder.isControlSpeech);
    }

    /**
     * Each setter returns the Builder itself so calls chain, and build makes a new SpeechConfig
     * from the current values each time, so one Builder can yield several configs.
     */
    public static class Builder {
        private String mMac;
        private String mModel;

        private boolean isControlSpeech;

        private boolean mIsDebug;
        private String packname;

        private Builder() {
        }

        public boolean isControlSpeech() {
            return isControlSpeech;
        }

        public Builder setControlSpeech(boolean controlSpeech) {
            isControlSpeech = controlSpeech;
            return this;
        }

        public String getmMac() {
            return mMac;
        }

        public Builder setmMac(String mMac) {
            this.mMac = mMac;
            return this;
        }

        public String getmModel() {
            return mModel;
        }

        public Builder setmModel(String mModel) {
            this.mModel = mModel;
            return this;
        }

        public boolean ismIsDebug() {
            return mIsDebug;
        }

        public Builder setmIsDebug(boolean mIsDebug) {
            this.mIsDebug = mIsDebug;
            return this;
        }

        public String getPackname() {
            return packname;
        }

        public Builder setPackname(String packname) {
            this.packname = packname;
            return this;
        }

        /**
         * Values are copied at construction, so later Builder changes do not reach a config that
         * was already built.
         */
        public SpeechConfig build() {
            return new SpeechConfig(this);
        }

    }
}
