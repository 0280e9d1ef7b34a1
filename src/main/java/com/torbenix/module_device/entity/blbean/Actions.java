/*
 * Holds the values for every control type in one object: callers set only what their control
 * needs, such as mode for SetModeRequest or percentage for PercentageRequest, and leave the rest
 * null.
 */
package com.torbenix.module_device.entity.blbean;

/**
 * Values of a control. Fields left null are not sent.
 */
public class Actions {
    public Integer duration;
    public Integer delayTime;
    public Integer setBrightness;
    public Integer brightness;
    public Integer percentage;
    public Integer time;
    public Integer modeIndex;
    public Double targetTemperature;
    public String temperature;
    public String mode;
    public String modeState;
    public String fanSpeed;
    public String windRankState;
    public String wind;
    public String state;
    public String modelNumber;
    public String acAddress;
    public String endDeviceMac;
    public String psd;

    /**
     * Only state and psd have setters; the other fields are assigned directly.
     */
    public void setState(String state) { this.state = state; }

    public void setPsd(String psd) { this.psd = psd; }
}
